/*
 * Prints one tag as TSPL text over a session opened to a listener on port 9100 of this machine,
 * then checks the received command lines: the label size first, a clear, text lines built from the
 * tag's fields and a print command last.
 */
package label

import com.fensaren.project_common.new_printer.model.TagPrinterDataModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tspl.TsplConnection
import tspl.UsbDeviceUtils
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.charset.Charset

@RunWith(RobolectricTestRunner::class)
class TagLabelPrinterTest {
    @Test
    fun aFiftyMillimetreTagPrintedAsTsplTextReachesTheLanListener() {
        val tag = TagPrinterDataModel(
            pickUpCode = "A12", dishQuantity = 2, dishNo = 1, dishName = "Fried rice", spec = "Large",
            amount = "12.00", orderType = "Takeaway", orderTime = 0L, feedLength = 0, printWidth = 0,
        )
        // The listener is bound before the session opens so that its connection is there to
        // accept; soTimeout makes accept fail after ten seconds rather than hang.
        ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1")).use { listener ->
            listener.soTimeout = 10_000
            UsbDeviceUtils.initialize(RuntimeEnvironment.getApplication())
            val session = UsbDeviceUtils.getSession(3)
            var openCode = -99
            session.open("127.0.0.1") { code, _, _ -> openCode = code }
            listener.accept().use { client ->
                var printed = false
                TagLabelPrinter.printTagText(TsplConnection(session), tag, { printed = true }, null)
                // readBytes reads to end of stream, so it returns only after this close ends the
                // connection.
                session.close()
                val lines = client.getInputStream().readBytes().toString(Charset.forName("GB18030")).split("\r\n")

                assertEquals(0, openCode)
                assertTrue(printed)
                assertEquals("SIZE 50 mm,30 mm", lines.first())
                assertTrue(lines.contains("CLS"))
                assertTrue(lines.any { it.startsWith("TEXT 22,40,\"TSS24.BF2\",0,1,1,\"A12 1/2") && it.endsWith("Takeaway\"") })
                assertTrue(lines.contains("TEXT 22,72,\"TSS24.BF2\",0,2,1,\"Fried rice\""))
                assertTrue(lines.any { it.contains("\"Large\"") })
                assertTrue(lines.any { it.contains("\"12.00") })
                // The data ends in CRLF, which leaves an empty last element, so the last non-empty
                // line is the one checked.
                assertEquals("PRINT 1,1", lines.last { it.isNotEmpty() })
            }
        }
    }
}
