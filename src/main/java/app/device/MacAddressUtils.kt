package app.device

object MacAddressUtils {
    private val hex12 = Regex("^[0-9A-Fa-f]{12}$")

    /** "00:11:62:aa:bb:cc", "00-11-62-AA-BB-CC" and "001162AABBCC" all become "00:11:62:AA:BB:CC"; anything else gives null. */
    fun normalize(value: String): String? {
        val digits = value.replace(":", "").replace("-", "")
        if (!hex12.matches(digits)) return null
        return digits.uppercase().chunked(2).joinToString(":")
    }
}
