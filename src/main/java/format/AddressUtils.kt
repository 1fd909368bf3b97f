package format

object AddressUtils {
    private val ipv4 = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")

    // A LAN printer is addressed by its IPv4 address; Bluetooth and USB printers by other ids.
    fun isIpAddress(address: String?): Boolean = address != null && ipv4.matches(address)
}
