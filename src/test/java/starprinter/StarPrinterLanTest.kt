/*
 * Two daemon threads serve the listeners while the test builds a StarXpand document with a centred
 * QR code and a partial cut. Inside runBlocking it then opens a registry printer, queries its
 * status, prints to it and closes it. Afterwards it polls the shared buffer until the cut command
 * text arrives, then checks that text and the parser's record of the command string.
 */
package starprinter

import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarConnectionSettings
import com.starmicronics.stario10.starxpandcommand.DocumentBuilder
import com.starmicronics.stario10.starxpandcommand.StarXpandCommandBuilder
import com.starmicronics.stario10.starxpandcommand.StarXpandCommandParser
import com.starmicronics.stario10.starxpandcommand.printer.Alignment
import com.starmicronics.stario10.starxpandcommand.printer.CutType
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeLevel
import com.starmicronics.stario10.starxpandcommand.printer.QrCodeContent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

/**
 * A Star LAN printer played by two listeners on this machine: 9100 takes print data and answers the
 * model-name request, 9101 answers the automatic-status request. The app's Star registry opens it,
 * reads its status and prints a receipt through the StarXpand stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class StarPrinterLanTest {
    /**
     * Once the data received ends with these bytes, the data listener replies with a model name
     * string.
     */
    private val modelRequest = byteArrayOf(0x1B, 0x23, 0x2A, 0x0A, 0x00)
    private val statusRequest = byteArrayOf(0x1B, 0x06, 0x01)
    /**
     * The status listener sends this reply only for an exact match of statusRequest; the test then
     * expects hasError to be false.
     */
    private val readyStatus = byteArrayOf(0x23, 0x86.toByte(), 0, 0, 0, 0, 0, 0, 0)

    @Test
    fun aStarLanPrinterOpensReportsReadyAndReceivesTheReceiptCommands() {
        val localhost = InetAddress.getByName("127.0.0.1")
        val received = ByteArrayOutputStream()
        ServerSocket(9100, 1, localhost).use { dataPort ->
            ServerSocket(9101, 4, localhost).use { statusPort ->
                thread(isDaemon = true) {
                    runCatching {
                        // Status connections are served one at a time: read as many bytes as the
                        // request has, reply on a match, then block on one more read until the
                        // client closes or sends.
                        while (true) statusPort.accept().use { client ->
                            val request = ByteArray(statusRequest.size)
                            var n = 0
                            // A read of zero or -1 ends the loop with the request only partly
                            // filled, and that request then fails the match.
                            while (n < request.size) n += client.getInputStream().read(request, n, request.size - n).takeIf { it > 0 } ?: break
                            if (request.contentEquals(statusRequest)) client.getOutputStream().write(readyStatus)
                            client.getInputStream().read()
                        }
                    }
                }
                thread(isDaemon = true) {
                    runCatching {
                        // Only a single data connection is accepted; bytes are appended to
                        // received under its own lock, which the test thread also takes when it
                        // reads them.
                        dataPort.accept().use { client ->
                            val buffer = ByteArray(1024)
                            while (true) {
                                val n = client.getInputStream().read(buffer)
                                if (n < 0) break
                                synchronized(received) {
                                    received.write(buffer, 0, n)
                                    // Testing the tail of all bytes so far catches the request
                                    // even when it arrives split across reads.
                                    if (received.toByteArray().takeLast(modelRequest.size) == modelRequest.toList()) {
                                        client.getOutputStream().write("SP712 Ver2.1\u0000".toByteArray())
                                    }
                                }
                            }
                        }
                    }
                }

                val commands = StarXpandCommandBuilder().addDocument(
                    DocumentBuilder().appendAlignment(Alignment.Center)
                        .appendQrCode(QrCodeContent("order A1").withLevel(QRCodeLevel.M))
                        .appendCut(CutType.Partial)
                ).getCommands()
                val printer = app.printer.PrinterRegistry.getPrinter("127.0.0.1", StarConnectionSettings(InterfaceType.Lan, "127.0.0.1", false))
                runBlocking {
                    printer.openAsync().await()
                    val status = printer.getStatusAsync().await()
                    assertFalse(status.hasError())
                    printer.printAsync(commands).await()
                    printer.closeAsync().await()
                }

                // The print call may return before this thread has stored every byte, so the test
                // waits up to five seconds for the cut text.
                val deadline = System.currentTimeMillis() + 5_000
                while (!String(synchronized(received) { received.toByteArray() }).contains("printer.cut Partial") &&
                    System.currentTimeMillis() < deadline) Thread.sleep(20)
                val text = String(synchronized(received) { received.toByteArray() })
                assertTrue(text.contains("printer.qrcode Model2 M 8 order A1"))
                assertTrue(text.contains("printer.cut Partial"))
                assertTrue(StarXpandCommandParser.parsed.contains(commands))
            }
        }
    }
}
