package device

/** What the app knows of a saved printer from its address and brand alone. */
object PrinterDeviceManager {
    /** A printer of the "universal" brand (ESC/POS over LAN, USB or Bluetooth) with a known address. */
    fun isUniversalPrinter(sn: String, brand: String): Boolean = brand == "universal" && sn.isNotBlank()
}
