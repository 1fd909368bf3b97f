package label

import android.view.Gravity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceiptBuilderTest {
    @Test
    fun aTwoColumnReceiptLineBecomesEscPosBandsAcrossThePaperWidth() {
        val builder = ReceiptBuilder(80, "203", 0)
        val (left, right) = builder.addColumns(2, listOf(Gravity.START, Gravity.END), listOf(5.0, 5.0))
        left.addView(builder.createTextView("Fried rice"))
        right.addView(builder.createTextView("12.00"))

        val bytes = builder.toEscPosBytes()!!.map { it.toInt() and 0xFF }

        assertEquals(listOf(0x1B, 0x33, 0), bytes.take(3))
        // 80 mm paper at 203 dpi is 576 dots: each band is ESC * 33, 576 as 64 2, 3 bytes a column, LF
        val bandSize = 5 + 576 * 3 + 1
        val bands = (bytes.size - 3) / bandSize
        assertTrue(bands >= 1)
        assertEquals(3 + bands * bandSize, bytes.size)
        val columns = (0 until bands).flatMap { b ->
            val start = 3 + b * bandSize
            assertEquals(listOf(0x1B, 0x2A, 33, 64, 2), bytes.subList(start, start + 5))
            (0 until 576).filter { x -> (0 until 3).any { k -> bytes[start + 5 + x * 3 + k] != 0 } }
        }
        // dark dots stand on both halves of the line: the dish at the left, its price at the right
        assertTrue(columns.any { it < 288 })
        assertTrue(columns.any { it >= 288 })
    }
}
