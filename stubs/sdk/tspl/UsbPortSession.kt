// Stand-in for the TSPL label-printer SDK's port session (no registry serves it): only the members the
// app calls. Type 3 (LAN) opens a TCP socket to the address on port 9100, so a listener on this machine
// receives the TSPL bytes; the other types (1 USB, 2 Bluetooth) are a plain device that keeps in `record`
// what it was sent.
package tspl

import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.Socket

class UsbPortSession(val type: Int) {
    val record = ByteArrayOutputStream()
    private var socket: Socket? = null
    var address: String? = null
        private set

    fun open(address: String, callback: (errorCode: Int, errorMessage: String?, resultJson: String?) -> Unit) {
        try {
            if (type == 3) socket = Socket().apply { connect(InetSocketAddress(address, PORT), 5_000) }
            this.address = address
            callback(0, null, "{\"address\":\"$address\",\"type\":$type}")
        } catch (e: Exception) {
            callback(-1, e.message, null)
        }
    }

    @Synchronized
    fun write(bytes: ByteArray) {
        val s = socket
        if (s != null) s.getOutputStream().apply { write(bytes); flush() } else record.write(bytes)
    }

    fun close() {
        socket?.close()
        socket = null
        address = null
    }

    companion object {
        const val PORT = 9100
    }
}
