/*
 * Printer connection backed by a vendor IPrinter picked from brandName. connect builds that
 * printer through PrinterBrandFactory, and isConnected and disconnect both go through it instead
 * of the base streams.
 */
package app.printer3

import com.fensaren.hardware.IInterface.IPrinter
import com.fensaren.hardware.brand.Brand
import com.fensaren.hardware.brand.PrinterBrandFactory

class BrandPrinterConnection(val brandName: String = "") : PrinterConnection() {
    var printer: IPrinter? = null
        private set

    override fun disconnect(): PrinterConnection {
        printer?.disConnect()
        return this
    }

    override fun connect(onSuccess: (()->Unit)?, onFailure: (()->Unit)?) : PrinterConnection {
        if(isConnected()) return this
        // Names with no match, including the default empty string, give null, so printer stays
        // unset and isConnected stays false.
        val brand = when(brandName) {
            "sunmi" -> Brand.SUNMI
            "imin" -> Brand.IMIN
            "tian_yu_big" -> Brand.TIANYU
            "tian_yu" -> Brand.TIANYU_SMART
            "telpo_m1" -> Brand.TELPO_M1
            else -> null
        }
        brand?.let {
            printer = PrinterBrandFactory.getPrinter(it) { }
        }
        return this
    }

    override fun isConnected(): Boolean = printer?.isConnected()==true
}
