/*
 * Sends a label through PrinterRegistry.sendPrintData for a LAN printer with brandName "brother"
 * and checks what the SDK's Printer class records in its static printed list: one entry, on the
 * NET port, addressed to the printer's sn, with a non-empty image.
 */
package label

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.fensaren.project_common.new_printer.model.getTagPrintTestData
import com.brother.ptouch.sdk.Printer
import com.brother.ptouch.sdk.PrinterInfo
import harness.SignedIn.await
import printer.assemble.PrinterService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A label sent through the printer registry to a Brother-style LAN label printer: the SDK stand-in prints it as one image. */
@RunWith(RobolectricTestRunner::class)
class BrotherLabelPrinterTest {
    @Test
    fun aLabelForABrotherLanPrinterIsPrintedAsAnImage() {
        Utils.init(ApplicationProvider.getApplicationContext<Application>())
        // The list is shared across tests, so it is cleared for single() to see only this job.
        Printer.printed.clear()
        // The sn holds the IP address that label.address must match.
        val info = PrinterInfoModel(sn = "127.0.0.9", connectType = PrinterConnectType.lan, brandName = "brother", printerCommandType = "tspl")
        PrinterRegistry.sendPrintData(info, PrintDataModel(customData = getTagPrintTestData(0, 0, false), printerTaskId = "label-1"), "label-1")
        // Printing is asynchronous; await idles the main looper for up to 10 s.
        await { Printer.printed.isNotEmpty() }
        val label = Printer.printed.single()
        assertEquals(PrinterInfo.Port.NET, label.port)
        assertEquals("127.0.0.9", label.address)
        assertTrue(label.width > 0 && label.height > 0)
        // Drops the connection kept under this sn.
        PrinterService.disconnect(info.sn)
    }
}
