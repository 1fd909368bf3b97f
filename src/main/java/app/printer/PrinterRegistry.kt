/*
 * Caches one StarPrinter per sn for the process, so later calls with a known sn ignore their
 * settings.
 */
package app.printer

import com.blankj.utilcode.util.Utils
import com.starmicronics.stario10.StarConnectionSettings
import starprinter.StarPrinter
import java.util.concurrent.ConcurrentHashMap

object PrinterRegistry {

    private val printers = ConcurrentHashMap<String, StarPrinter>()

    fun getPrinter(sn: String, settings: StarConnectionSettings): StarPrinter {
        var printer = printers[sn]
        if (printer == null) {
            printer = StarPrinter(settings, context = Utils.getApp())
            // If another thread stored a printer first, that one wins and ours is dropped.
            val old = printers.putIfAbsent(sn, printer)
            if (old != null) {
                printer = old
            }
        }

        return printer
    }
}
