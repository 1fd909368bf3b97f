/*
 * Parcelable pair of an ImagePrnType and a list of strings for image printing. The type is written
 * as its enum name and the list with writeStringList, and both are read back in that order. An
 * unknown type name or a null list makes createFromParcel throw.
 */
package com.fensaren.project_common.new_printer.brother

import android.os.Parcel
import android.os.Parcelable

class ImagePrintData(var dataType: ImagePrnType, var imagePrnData: ArrayList<String>) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(dataType.name)
            writeStringList(imagePrnData)
        }
    }

    companion object CREATOR : Parcelable.Creator<ImagePrintData> {
        override fun createFromParcel(parcel: Parcel): ImagePrintData {
            return ImagePrintData(
                ImagePrnType.valueOf(parcel.readString()!!),
                parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<ImagePrintData?> {
            return arrayOfNulls(size)
        }
    }
}
