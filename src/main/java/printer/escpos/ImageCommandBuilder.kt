/*
 * Turns a bitmap into one GS v 0 raster command. It writes an 8-byte header holding bytes per row
 * and height, each low byte first, then one bit per dot, leftmost dot in the high bit, set where
 * EscPosBitmapEncoder.darkPixelBit returns 1.
 */
package printer.escpos

import android.graphics.Bitmap
import label.EscPosBitmapEncoder

object ImageCommandBuilder {
    /**
     * GS v 0 m raster image of the bitmap scaled to width dots (height kept in proportion).
     */
    fun bitmapToBytes(bitmap: Bitmap, width: Int, mode: Int): ByteArray {
        // For example, a 200x100 bitmap at width 384 gives a height of 100 * 384 / 200 = 192.
        val height = maxOf(1, bitmap.height * width / maxOf(1, bitmap.width))
        val bmp = Bitmap.createScaledBitmap(bitmap, width, height, false)
        val rowBytes = (width + 7) / 8
        val out = ByteArray(8 + rowBytes * height)
        byteArrayOf(0x1D, 0x76, 0x30, mode.toByte(), (rowBytes and 0xFF).toByte(), (rowBytes shr 8).toByte(),
            (height and 0xFF).toByte(), (height shr 8).toByte()).copyInto(out)
        for (y in 0 until height) for (x in 0 until width) {
            if (EscPosBitmapEncoder.darkPixelBit(x, y, bmp).toInt() == 1) {
                val i = 8 + y * rowBytes + x / 8
                out[i] = (out[i].toInt() or (0x80 shr (x % 8))).toByte()
            }
        }
        return out
    }
}
