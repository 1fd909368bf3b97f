package printer.assemble

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.printer2.CommonPrintModel
import com.blankj.utilcode.util.Utils
import com.fensaren.data.printer.common_template.CommonPrintType
import com.sunmi.printerx.PrinterSdk
import com.whty.smartpos.tysmartposapi.ITYSmartPosApi
import harness.SignedIn.await
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A receipt sent by the app's print service to the built-in printers it connects by brand: Sunmi (printerx),
 * TianYu (printerlib, a rendered layout) and the WHTY smart POS; each stand-in device holds the receipt's lines.
 */
@RunWith(RobolectricTestRunner::class)
class BuiltInBrandPrintTest {
    @Test
    fun sunmiTianYuAndWhtyPrintTheReceiptLines() {
        Utils.init(ApplicationProvider.getApplicationContext<Application>())
        val receipt = listOf(CommonPrintModel(content = "Order A1", align = "center", bold = true),
            CommonPrintModel(content = "Fried rice x2  24.00"), CommonPrintModel(type = CommonPrintType.Cut))
        val devices = mapOf("sunmi" to PrinterSdk.Printer.record, "tian_yu_big" to com.pos.printerlib.Printer.record, "tian_yu" to ITYSmartPosApi.printed)
        devices.forEach { (brand, printed) ->
            printed.clear()
            PrinterService.connectBrand(brand)
            await { PrinterService.getBrandConnection(brand)?.isConnected() == true }
            AssemblePrinterService.printModels(receipt, brand, brand, connectType = "")
            await { printed.any { it.endsWith("Order A1") } && printed.any { it.endsWith("Fried rice x2  24.00") } }
        }
    }
}
