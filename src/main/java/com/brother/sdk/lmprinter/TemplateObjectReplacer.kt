/*
 * Holds an object name, a replacement value, an Encode and a Type, which default to empty strings,
 * UTF_8 and Name. It implements Parcelable, and CREATOR is the factory Android uses to rebuild
 * instances from a Parcel.
 */
package com.brother.sdk.lmprinter

import android.os.Parcel
import android.os.Parcelable

class TemplateObjectReplacer constructor() : Parcelable {
    private var objectName = ""
    private var replacementValue = ""
    private var encoding = Encode.UTF_8
    private var type = Type.Name

    enum class Type {
        Name,
        Index;
    }

    /**
     * Each encoding carries its own numeric id, separate from its ordinal.
     */
    enum class Encode(val id: Int) {
        UTF_8(0),
        SHIFT_JIS(1),
        GB_18030_2000(2);
    }

    constructor(parcel: Parcel) : this() {
        parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TemplateObjectReplacer> {
        override fun createFromParcel(parcel: Parcel): TemplateObjectReplacer {
            return TemplateObjectReplacer(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, as Parcelable.Creator expects
         * for typed arrays.
         */
        override fun newArray(size: Int): Array<TemplateObjectReplacer?> {
            return arrayOfNulls(size)
        }
    }
}
