/*
 * Converts a bitmap into ESC/POS raster commands. The image goes out in horizontal bands 24 dots
 * high, each sent as one bit-image command followed by a line feed. Within a band, each pixel
 * column becomes three bytes with the top pixel in the most significant bit, and darkPixelBit
 * decides from a luminance threshold whether a pixel prints.
 */
package label

import android.graphics.Bitmap

object EscPosBitmapEncoder {
    @JvmStatic
    fun encodeBitmap(bmp: Bitmap): List<Byte> {
        val bytes = mutableListOf<Byte>()
        // Any exception inside stops encoding, and the bytes gathered so far are returned instead
        // of an error.
        try {
            // ESC 3 0：行间距设为0
            bytes += 0x1B.toByte(); bytes += 0x33.toByte(); bytes += 0x00.toByte()
            // A partial last band is padded with white: a 50-pixel-high bitmap gives 3 bands and
            // the missing rows of the last band print as white.
            val rows = (bmp.height + 23) / 24
            for (i in 0 until rows) {
                // ESC * 33：24点双密度位图，后跟宽度低位、高位
                bytes += 0x1B.toByte(); bytes += 0x2A.toByte()
                bytes += 33
                // The width is sent as its low byte then its high byte: 640 pixels gives 128 and
                // 2.
                bytes += (bmp.width % 256).toByte()
                bytes += (bmp.width / 256).toByte()
                for (j in 0 until bmp.width) {
                    // k picks the 8-row slice within the band, so for band i=1 and k=2 the rows
                    // read are 40 to 47.
                    for (k in 0 until 3) {
                        var single: Byte = 0
                        for (m in 0 until 8) {
                            val y = i * 24 + k * 8 + m
                            val bit = darkPixelBit(j, y, bmp)
                            // Shifting left before OR-ing leaves the first row read (m=0, the
                            // topmost) in the most significant bit once all 8 steps are done.
                            single = (single.toInt() shl 1 or bit.toInt()).toByte()
                        }
                        bytes += single
                    }
                }
                // The line feed ends the band so the next ESC * command starts the following band.
                bytes += '\n'.code.toByte()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bytes
    }

    @JvmStatic
    fun darkPixelBit(x: Int, y: Int, bit: Bitmap): Byte {
        // Coordinates past the right or bottom edge read as 0 (no dot) without calling getPixel.
        if (x >= bit.width || y >= bit.height) return 0.toByte()
        val pixel = bit.getPixel(x, y)
        // The alpha byte is masked off, so only the RGB channels decide.
        val r = (pixel and 0xFF0000) shr 16
        val g = (pixel and 0x00FF00) shr 8
        val b = pixel and 0x0000FF
        // Bit 1 means print a dot: grey (100,100,100) has luminance 100 and gives 1, while
        // (200,200,200) gives 0.
        return if (luminance(r, g, b) < 128) 1 else 0
    }

    /**
     * The weights add up to 1, so for channel values in 0..255 the truncated result also stays in
     * 0..255.
     */
    fun luminance(r: Int, g: Int, b: Int): Int = (0.299 * r + 0.587 * g + 0.114 * b).toInt()
}
