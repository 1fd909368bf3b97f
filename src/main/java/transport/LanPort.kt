package transport

import com.starmicronics.stario10.InterfaceType
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket

/** A TCP connection to a LAN printer: 9100 takes print data, 9101 answers status. It connects on first use. */
class LanPort(val address: String, val portNumber: Int = 9100) : BytePort(InterfaceType.Lan) {
    /** Read timeout of the socket, milliseconds. */
    var timeout: Int = 5_000
    /** Connect timeout, milliseconds. */
    var timeoutMillis: Int = 10_000

    private var socket: Socket? = null

    @Synchronized
    fun open(): LanPort {
        if (socket?.isConnected == true) return this
        socket = Socket().apply {
            connect(InetSocketAddress(address, portNumber), timeoutMillis.coerceAtLeast(1))
            soTimeout = timeout
            tcpNoDelay = true
        }
        return this
    }

    override fun input(): InputStream? = open().socket?.getInputStream()

    override fun output(): OutputStream? = open().socket?.getOutputStream()

    override fun isConnected(): Boolean = socket?.let { it.isConnected && !it.isClosed } ?: runCatching { open() }.isSuccess

    override fun close() {
        super.close()
        runCatching { socket?.close() }
        socket = null
    }
}
