package transport

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import com.starmicronics.stario10.InterfaceType
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.OutputStream

/** Bulk endpoints of a USB printer: writes go out whole, each fill reads one bulk packet. */
open class UsbPort(
    private val connection: UsbDeviceConnection,
    private val outEndpoint: UsbEndpoint,
    private val inEndpoint: UsbEndpoint?,
) : BytePort(InterfaceType.Usb) {
    private var open = true

    override fun input(): InputStream? {
        val endpoint = inEndpoint ?: return null
        val packet = ByteArray(endpoint.maxPacketSize.coerceAtLeast(64))
        val n = connection.bulkTransfer(endpoint, packet, packet.size, 50)
        return ByteArrayInputStream(if (n > 0) packet.copyOf(n) else ByteArray(0))
    }

    override fun output(): OutputStream = object : OutputStream() {
        override fun write(b: Int) = write(byteArrayOf(b.toByte()))
        override fun write(b: ByteArray) {
            if (connection.bulkTransfer(outEndpoint, b, b.size, 5_000) < 0) throw java.io.IOException("USB write failed")
        }
    }

    override fun isConnected(): Boolean = open

    override fun close() {
        super.close()
        open = false
        connection.close()
    }
}

/** A USB printer reached without the Star USB driver, through the plain printer-class interface. */
class UsbDirectPort(connection: UsbDeviceConnection, outEndpoint: UsbEndpoint, inEndpoint: UsbEndpoint?) :
    UsbPort(connection, outEndpoint, inEndpoint)
