package prefix

/** ESC ACK SOH: asks a Star printer for its automatic status on the port the data goes to. */
object PrefixBytesHolder {
    fun bytes() = byteArrayOf(0x1B, 0x06, 0x01)
}

/** The same request sent to the LAN status port (9101). */
object LanPrefixBytesHolder {
    fun bytes() = byteArrayOf(0x1B, 0x06, 0x01)
}
