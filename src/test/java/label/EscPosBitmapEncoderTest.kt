package label

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EscPosBitmapEncoderTest {
    @Test
    fun encodesEachFullBandOfTwentyFourDotsAsColumnBytes() {
        // 2 columns, 50 rows: the left column is dark in its first 8 rows only
        val bmp = Bitmap.createBitmap(2, 50, Bitmap.Config.ARGB_8888)
        bmp.eraseColor(Color.WHITE)
        for (y in 0 until 8) bmp.setPixel(0, y, Color.BLACK)

        val bytes = EscPosBitmapEncoder.encodeBitmap(bmp).map { it.toInt() and 0xFF }

        val band = listOf(0x1B, 0x2A, 33, 2, 0, 0xFF, 0, 0, 0, 0, 0, '\n'.code)
        val blank = listOf(0x1B, 0x2A, 33, 2, 0, 0, 0, 0, 0, 0, 0, '\n'.code)
        // line spacing 0, then two whole bands and the last two rows padded with white to a band
        assertEquals(listOf(0x1B, 0x33, 0) + band + blank + blank, bytes)
    }
}
