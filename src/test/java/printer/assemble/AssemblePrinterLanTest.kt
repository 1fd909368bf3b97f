/*
 * Builds a receipt and a kitchen ticket with two small helpers and hands both to printModels aimed
 * at 127.0.0.1. It then reads the one connection it accepts until both tickets have arrived, and
 * splits the bytes on the cut command to check each ticket's text on its own.
 */
package printer.assemble

import app.printer2.CommonPrintModel
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.data.printer.common_template.CommonPrintType
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket

/**
 * An order receipt and a kitchen ticket laid out as the receipt templates give them, sent by the app's
 * print service to a LAN ESC/POS printer (a listener on port 9100 of this machine).
 */
@RunWith(RobolectricTestRunner::class)
class AssemblePrinterLanTest {
    private fun line(text: String, align: String = "left", bold: Boolean = false) =
        CommonPrintModel(content = text, align = align, bold = bold)

    /**
     * Every cell after the first is right-aligned, so row("Total", "", "27.50") has an empty
     * middle cell and the amount at the right edge.
     */
    private fun row(vararg cells: String) = CommonPrintModel(
        type = CommonPrintType.Tests,
        models = cells.mapIndexed { i, c -> CommonPrintModel(content = c, align = if (i == 0) "left" else "right") }.toMutableList(),
    )

    @Test
    fun anOrderReceiptAndAKitchenTicketReachTheLanPrinterAsEscPosBytes() {
        val receipt = listOf(
            line("Order A1", "center", true), row("Fried rice", "x2", "24.00"), row("Green tea", "x1", "3.50"),
            line("--------------------------------"), row("Total", "", "27.50"), CommonPrintModel(type = CommonPrintType.Cut),
        )
        val kitchen = listOf(
            line("Kitchen  Table 5", "center", true), row("Fried rice", "x2"), row("Green tea", "x1"),
            CommonPrintModel(type = CommonPrintType.Cut),
        )
        Utils.init(ApplicationProvider.getApplicationContext<android.app.Application>())
        ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1")).use { listener ->
            listener.soTimeout = 10_000
            AssemblePrinterService.printModels(receipt, "127.0.0.1", "universal", 1, "lan", "shop-1", "A1", taskId = "receipt-A1")
            AssemblePrinterService.printModels(kitchen, "127.0.0.1", "universal", 1, "lan", "shop-1", "A1", taskId = "kitchen-A1")
            val received = ByteArrayOutputStream()
            listener.accept().use { client ->
                client.soTimeout = 500
                val buffer = ByteArray(1024)
                val deadline = System.currentTimeMillis() + 10_000
                // Splitting on "Fried rice" gives three parts once the dish has appeared twice,
                // once per ticket; the loop stops then or after ten seconds.
                while (System.currentTimeMillis() < deadline && String(received.toByteArray(), Charsets.ISO_8859_1).split("Fried rice").size < 3) {
                    // A 500 ms read timeout counts as zero bytes, so the deadline is checked
                    // again; -1, the end of stream, ends the loop.
                    val n = try { client.getInputStream().read(buffer) } catch (e: java.net.SocketTimeoutException) { 0 }
                    if (n < 0) break
                    received.write(buffer, 0, n)
                }
            }
            val bytes = received.toByteArray()
            // ISO-8859-1 maps each byte to one char, so the ESC and GS bytes stay intact for the
            // splits below.
            val text = String(bytes, Charsets.ISO_8859_1)
            // the two jobs start on their own threads, so either ticket may come first
            val receiptPart = text.split("\u001DVB").single { it.contains("Order A1") }
            val kitchenPart = text.split("\u001DVB").single { it.contains("Kitchen  Table 5") }
            listOf("Fried rice", "x2", "24.00", "Green tea", "3.50", "Total", "27.50").forEach { assertTrue(it, receiptPart.contains(it)) }
            assertTrue(kitchenPart.contains("Fried rice") && kitchenPart.contains("Green tea"))
            // ESC @ starts each ticket's lines and GS V B cuts after each
            assertTrue(text.split("\u001B@").size > 2)
            // Kotlin's split keeps empty parts, so three parts means exactly two cuts, one per
            // ticket.
            assertTrue(text.split("\u001DVB").size == 3)
        }
    }
}
