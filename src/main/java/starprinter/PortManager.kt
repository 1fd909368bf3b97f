/*
 * Opens a byte port to a printer over LAN, Bluetooth or USB, turning connection failures into
 * StarIO10 not-found or in-use errors. Each successful open is recorded under the key
 * "interfaceType/identifier", and releasePort drops that record again. The opening set and held
 * map are guarded by one lock, so a key counts as taken from the moment its open starts until the
 * port is released.
 */
package starprinter

import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbManager
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10InUseException
import com.starmicronics.stario10.StarIO10NotFoundException
import printer3.Connection
import transport.BluetoothPort
import transport.BytePort
import transport.LanPort
import transport.UsbPort
import java.util.UUID

/** Opens printer ports and keeps one open port per device, so a second open of a held device is refused. */
object PortManager {
    private val sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    private val held = mutableMapOf<String, BytePort>()
    /**
     * Keys whose open is in progress; each is removed in the finally block whether the open
     * succeeded or threw.
     */
    private val opening = mutableSetOf<String>()

    fun open(interfaceType: InterfaceType, identifier: String, timeout: Int, context: Context): BytePort {
        val key = "$interfaceType/$identifier"
        synchronized(held) {
            // Checking and reserving under one lock means two concurrent opens of the same key
            // cannot both pass; the second gets the in-use error.
            if (held.containsKey(key) || !opening.add(key)) throw StarIO10InUseException(StarIO10ErrorMessage.TheDeviceIsInUseByAnotherProcess.text)
        }
        val port = try { when (interfaceType) {
            InterfaceType.Lan -> try {
                // Any IOException from the LAN open, such as a timeout, is reported as not found.
                LanPort(identifier).apply { timeoutMillis = timeout }.open()
            } catch (e: java.io.IOException) {
                throw StarIO10NotFoundException(StarIO10ErrorMessage.DeviceNotFound.text)
            }
            InterfaceType.Bluetooth -> {
                val adapter = context.getSystemService(BluetoothManager::class.java)?.adapter
                    ?: throw StarIO10NotFoundException(StarIO10ErrorMessage.DeviceNotFound.text)
                // Kept outside the try so a socket created before a failed connect can still be
                // closed.
                var socket: BluetoothSocket? = null
                try {
                    @Suppress("MissingPermission")
                    BluetoothPort(adapter.getRemoteDevice(identifier).createRfcommSocketToServiceRecord(sppUuid).also { socket = it }.apply { connect() })
                } catch (e: Exception) {
                    // A failure while closing is ignored so the not-found error is what the caller
                    // sees.
                    runCatching { socket?.close() }
                    throw StarIO10NotFoundException(StarIO10ErrorMessage.DeviceNotFound.text)
                }
            }
            InterfaceType.Usb -> openUsb(identifier, context)
            else -> throw StarIO10NotFoundException(StarIO10ErrorMessage.DeviceNotFound.text)
        }.also { synchronized(held) { held[key] = it } }
        } finally {
            synchronized(held) { opening.remove(key) }
        }
        return port
    }

    private fun openUsb(identifier: String, context: Context): UsbPort {
        val manager = context.getSystemService(UsbManager::class.java)
        // A device matches by device name or serial number; a serial read that throws counts as no
        // match.
        val device = manager?.deviceList?.values?.firstOrNull {
            it.deviceName == identifier || runCatching { it.serialNumber }.getOrNull() == identifier
        } ?: throw StarIO10NotFoundException(StarIO10ErrorMessage.DeviceNotFound.text)
        val usbInterface = device.getInterface(0)
        val endpoints = (0 until usbInterface.endpointCount).map { usbInterface.getEndpoint(it) }
            .filter { it.type == UsbConstants.USB_ENDPOINT_XFER_BULK }
        val out = endpoints.firstOrNull { it.direction == UsbConstants.USB_DIR_OUT }
            ?: throw StarIO10NotFoundException(StarIO10ErrorMessage.DeviceNotFound.text)
        // The interface is claimed with force; if the claim fails the connection is closed, and a
        // null or unclaimed device is reported as in use.
        val connection = manager.openDevice(device)?.takeIf { it.claimInterface(usbInterface, true) || run { it.close(); false } }
            ?: throw StarIO10InUseException(StarIO10ErrorMessage.TheDeviceIsInUseByAnotherProcess.text)
        // A missing bulk IN endpoint is passed as null.
        return UsbPort(connection, out, endpoints.firstOrNull { it.direction == UsbConstants.USB_DIR_IN })
    }

    fun releasePort(port: BytePort) {
        // Removes by port identity and does nothing for a port that is not held; it does not close
        // the port, which callers close themselves.
        synchronized(held) { held.values.remove(port) }
    }

    fun releaseConnection(connection: Connection) = releasePort(connection.port)
}
