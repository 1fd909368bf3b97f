/*
 * Carries a template print job across a Parcel: an optional key, an edit mode, a list of string
 * maps, template object replacers, an optional model name, a copy count and a peel flag.
 * writeToParcel lays the fields out in a fixed order, and createFromParcel reads them back in
 * exactly that order. The nullable key uses a presence flag, each level of nested maps is prefixed
 * with its size, and replacers are written as Parcelables.
 */
package com.fensaren.project_common.new_printer.brother

import android.os.Parcel
import android.os.Parcelable
import com.brother.sdk.lmprinter.TemplateObjectReplacer

class TemplatePrintData(var key: Int?, var type: TemplateEditType, var itemList: ArrayList<HashMap<String, String>>, var replacer: ArrayList<TemplateObjectReplacer>, var modelName: String?, var copies: Int, var peel: Boolean) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            // Presence flag: key 7 writes 1 then 7, while null writes only 0, so the reader reads
            // a second int only after a 1.
            key?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)

            writeString(type.name)
            // Writes the outer count, then each map's size and its key/value pairs. For example,
            // [{a=1}] writes 1, 1, "a", "1".
            itemList.size.let { outerSize ->
                writeInt(outerSize)
                for (map in itemList) {
                    writeInt(map.size)
                    map.forEach {
                        writeString(it.key)
                        writeString(it.value)
                    }
                }
            }
            writeInt(replacer.size)
            for (item in replacer) {
                // writeParcelable also writes the class name, which readParcelable needs to find
                // the creator.
                writeParcelable(item, flags)
            }
            // writeString accepts null, so a null modelName is read back as null.
            writeString(modelName)
            writeInt(copies)
            // peel is written as 1 or 0 and read back as true for any non-zero value.
            writeInt(if (peel) 1 else 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<TemplatePrintData> {
        override fun createFromParcel(parcel: Parcel): TemplatePrintData {
            return TemplatePrintData(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                TemplateEditType.valueOf(parcel.readString()!!),
                ArrayList<HashMap<String, String>>().apply {
                    val size = parcel.readInt()
                    repeat(size) {
                        val mapSize = parcel.readInt()
                        val map = HashMap<String, String>().apply {
                            repeat(mapSize) {
                                put(parcel.readString()!!, parcel.readString()!!)
                            }
                        }
                        add(map)
                    }
                },
                ArrayList<TemplateObjectReplacer>().apply {
                    val size = parcel.readInt()
                    repeat(size) {
                        // This class's loader resolves the replacer class, and !! throws if a null
                        // replacer is read.
                        add(parcel.readParcelable<TemplateObjectReplacer>(TemplatePrintData::class.java.classLoader)!!)
                    }
                },
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TemplatePrintData?> {
            return arrayOfNulls(size)
        }
    }
}
