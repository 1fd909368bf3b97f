package address

import format.AddressUtils

// LAN printers, addressed by IP, are driven through label.PrinterRegistry.
fun String.isRegistryAddress(): Boolean = AddressUtils.isIpAddress(this)
