package printer

import router.RouteNavigator

/**
 * Where a screen that found no printer sends the user to connect one: the printer type list, from
 * which a printer is added.
 */
object PrinterRouter {
    fun toConnectPrinter() = RouteNavigator.navigate("/phone_printer/printer_type_list")
}
