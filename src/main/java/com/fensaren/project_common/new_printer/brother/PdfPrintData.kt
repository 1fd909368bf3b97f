/*
 * Parcelable bundle of a PDFPrintType, a list of page numbers and a list of strings for PDF
 * printing. Pages are written as a count followed by each int. createFromParcel reads the fields
 * in exactly the written order, so any change to one side needs the same change to the other.
 */
package com.fensaren.project_common.new_printer.brother

import android.os.Parcel
import android.os.Parcelable

class PdfPrintData(val type: PDFPrintType, var pages: ArrayList<Int>, var pdfData: ArrayList<String>) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(type.name)
            writeInt(pages.size)
            pages.forEach {
                writeInt(it)
            }
            writeStringList(pdfData)
        }
    }

    companion object CREATOR : Parcelable.Creator<PdfPrintData> {
        override fun createFromParcel(parcel: Parcel): PdfPrintData {
            return PdfPrintData(
                PDFPrintType.valueOf(parcel.readString()!!),
                ArrayList<Int>().apply {
                    // For example, pages [1, 3] are read as 2, 1, 3. An empty list reads a count
                    // of 0 and adds nothing.
                    val size = parcel.readInt()
                    repeat(size) {
                        add(parcel.readInt())
                    }
                },
                parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<PdfPrintData?> {
            return arrayOfNulls(size)
        }
    }
}
