package connectionid

import android.content.Context
import printer3.Connection
import transport.LanPort

/**
 * The addresses one printer has on each interface, so that a printer opened once by one address
 * can be found again by another. "Unavailable__DefinedByStar" marks an interface it lacks.
 */
class ConnectionIdentifier {
    private var lan: String? = null
    private var bluetoothLeLan: String? = null
    private var bluetooth: String? = null
    private var usb: String? = null
    private var identifier: String? = null
    private var completed = false

    fun setLanIdentifier(value: String) { lan = value }
    fun setBluetoothIdentifier(value: String) { bluetooth = value }
    fun setUsbIdentifier(value: String) { usb = value }
    fun setIdentifier(value: String) { identifier = value }
    fun identifier() = identifier
    fun lanIdentifier() = lan
    fun bluetoothLeLanIdentifier() = bluetoothLeLan
    fun bluetoothIdentifier() = bluetooth
    fun usbIdentifier() = usb

    /** Marks every interface not set as unavailable. */
    fun complete() {
        lan = lan ?: UNAVAILABLE
        bluetoothLeLan = bluetoothLeLan ?: UNAVAILABLE
        bluetooth = bluetooth ?: UNAVAILABLE
        usb = usb ?: UNAVAILABLE
        completed = true
    }

    fun isValid() = completed && identifier != null

    fun encode() = listOf(identifier, lan, bluetoothLeLan, bluetooth, usb).joinToString("\n") { it ?: "" }

    companion object {
        const val UNAVAILABLE = "Unavailable__DefinedByStar"

        fun decode(text: String): ConnectionIdentifier? {
            val parts = text.split("\n")
            if (parts.size != 5) return null
            return ConnectionIdentifier().apply {
                identifier = parts[0]; lan = parts[1]; bluetoothLeLan = parts[2]; bluetooth = parts[3]; usb = parts[4]
                completed = true
            }
        }
    }
}

/** Keeps identifiers in shared preferences under the identifier the app opened the printer with. */
object ConnectionIdentifierFactory {
    private const val PREFS = "stario10_connection_identifier"

    /** The stored identifier of this printer, or the given one when nothing is stored. */
    fun restore(identifier: ConnectionIdentifier, context: Context): ConnectionIdentifier? {
        val key = identifier.identifier() ?: return identifier.takeIf { it.isValid() }
        val stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null)
        return stored?.let { ConnectionIdentifier.decode(it) } ?: identifier.takeIf { it.isValid() }
    }

    /** The identifiers an opened printer is reachable by: the LAN address it was opened on. */
    fun read(connection: Connection, timeout: Int): ConnectionIdentifier = ConnectionIdentifier().apply {
        (connection.port as? LanPort)?.let { setLanIdentifier(it.address) }
        complete()
    }

    fun save(identifier: ConnectionIdentifier, context: Context) {
        val key = identifier.identifier() ?: return
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, identifier.encode()).apply()
    }
}
