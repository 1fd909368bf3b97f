/*
 * Adapts a BluetoothSocket to BytePort, taking its streams and connection state directly from the
 * socket.
 */
package transport

import android.bluetooth.BluetoothSocket
import com.starmicronics.stario10.InterfaceType
import java.io.InputStream
import java.io.OutputStream

class BluetoothPort(private val socket: BluetoothSocket) : BytePort(InterfaceType.Bluetooth) {
    override fun input(): InputStream? = socket.inputStream

    override fun output(): OutputStream? = socket.outputStream

    override fun isConnected(): Boolean = socket.isConnected

    override fun close() {
        // This clears the receive buffer first; a failing socket close is ignored.
        super.close()
        runCatching { socket.close() }
    }
}
