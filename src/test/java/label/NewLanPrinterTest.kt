/*
 * Both tests use a ServerSocket on port 9100 in place of a printer, each bound to a different
 * loopback address that is also the printer's sn. The first sends raw receipt bytes through
 * NewLanPrinter.print, reads them back from the accepted socket, then polls the replay cache of
 * PrinterStatusManager's completeEvents for the task's success event. The second connects twice
 * through PrinterRegistry.connectAndNotify and counts the onSuccess calls.
 */
package label

import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager.Companion.PrintTaskStatus
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import harness.SignedIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class NewLanPrinterTest {
    @Test
    fun aReceiptSentToALanPrinterReachesTheListenerOnPort9100AndCompletesItsTask() {
        val receipt = byteArrayOf(0x1B, 0x40) + "Fried rice  2 x 12.00\nTotal 24.00\n".toByteArray() +
            byteArrayOf(0x1D, 0x56, 0x42, 0)
        ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1")).use { listener ->
            listener.soTimeout = 10_000
            val printer = NewLanPrinter(PrinterInfoModel("127.0.0.1", PrinterConnectType.lan))
            // print does not wait for accept; the backlog of 1 holds the connection until the
            // listener accepts it below.
            printer.print(PrintDataModel(orderId = "A1", data = receipt, printerTaskId = "task-1"))

            val received = ByteArrayOutputStream()
            listener.accept().use { client ->
                client.soTimeout = 10_000
                val buffer = ByteArray(256)
                // Reads until all receipt bytes have arrived; n < 0 means the printer side closed,
                // ending the loop so the array comparison reports the shortfall.
                while (received.size() < receipt.size) {
                    val n = client.getInputStream().read(buffer)
                    if (n < 0) break
                    received.write(buffer, 0, n)
                }
                assertArrayEquals(receipt, received.toByteArray())
                // The socket is still open, so the printer reports connected.
                assertEquals(PrinterStatus.connected, printer.getStatus())

                val deadline = System.currentTimeMillis() + 10_000
                val events = PrinterStatusManager.instance.completeEvents
                // Polling the replay cache rather than collecting still finds an event emitted
                // before this point, as long as the cache keeps it.
                while (events.replayCache.none { it.printId == "task-1" } && System.currentTimeMillis() < deadline) {
                    Thread.sleep(50)
                }
                // single fails if no event arrived by the deadline, or if this task id was
                // reported more than once.
                val done = events.replayCache.single { it.printId == "task-1" }
                assertEquals(PrintTaskStatus.success, done.transmitData)
                assertEquals("127.0.0.1", done.printSn)
                printer.disconnect()
            }
        }
        assertTrue(String(receipt).contains("Total 24.00"))
    }

    @Test
    fun aForcedReconnectOpensANewConnectionToAConnectedPrinter() {
        // A backlog of 2 lets the second connection wait while the first is still open.
        ServerSocket(9100, 2, InetAddress.getByName("127.0.0.4")).use { listener ->
            listener.soTimeout = 10_000
            val printer = PrinterInfoModel("127.0.0.4", PrinterConnectType.lan)
            var connects = 0
            // The first connection, without forcing, must produce one onSuccess.
            PrinterRegistry.connectAndNotify(printer, forceReconnect = false, onSuccess = { connects++ }, onFail = {})
            listener.accept().use {
                SignedIn.await { connects == 1 }
                // Forcing against an already connected printer opens a second socket; accepting it
                // is what lets connects reach 2.
                PrinterRegistry.connectAndNotify(printer, forceReconnect = true, onSuccess = { connects++ }, onFail = {})
                listener.accept().close()
                SignedIn.await { connects == 2 }
            }
            // Removing the registry entry keeps a later test from finding this printer already
            // connected.
            PrinterRegistry.connections.remove("127.0.0.4")?.disconnect()
        }
    }
}
