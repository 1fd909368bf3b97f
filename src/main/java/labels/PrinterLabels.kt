/*
 * Turns the brand and connect-method codes stored on a printer into the text shown for them;
 * brands and connectMethods hold the known codes, and the universal, lan and bluetooth labels come
 * from string resources.
 */
package labels

import app.format.ResourceStrings
import com.fensaren.phone_printer.R

/** Display names of the printer brands and connect methods stored on a printer. */
object PrinterLabels {
    val brands = listOf("universal", "sunmi", "imin", "tian_yu", "tian_yu_big", "star", "brother")
    val connectMethods = listOf("lan", "bluetooth")

    /**
     * An unknown code falls through to itself, so "abc" shows as "abc" instead of failing.
     */
    fun brandLabel(brand: String): String = when (brand) {
        "universal" -> ResourceStrings.getString(R.string.printer_brand_universal)
        "sunmi" -> "Sunmi"
        "imin" -> "iMin"
        "tian_yu" -> "TianYu"
        "tian_yu_big" -> "TianYu (80 mm)"
        "star" -> "Star"
        "brother" -> "Brother"
        else -> brand
    }

    fun connectMethodLabel(method: String): String = when (method) {
        "lan" -> ResourceStrings.getString(R.string.printer_connect_lan)
        "bluetooth" -> ResourceStrings.getString(R.string.printer_connect_bluetooth)
        else -> method
    }
}
