/*
 * Opens an RFCOMM socket to a paired device and exposes its streams through the inherited
 * PrinterConnection fields. isConnected reports true only after connect has succeeded, and
 * disconnect closes and drops the socket.
 */
package com.fensaren.data.printer.print.bluetooth.connection

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import app.log.LogUtils
import app.printer3.PrinterConnection
import java.util.UUID

/**
 * A receipt printer on a classic Bluetooth serial (SPP) link.
 */
@SuppressLint("MissingPermission")
class BluetoothConnection(val device: BluetoothDevice) : PrinterConnection() {
    private var socket: BluetoothSocket? = null

    override fun connect(onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?): PrinterConnection {
        try {
            // The socket is stored before connect() runs so that, if connecting throws,
            // disconnect() in the catch can still close it.
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID).also {
                socket = it
                it.connect()
                outputStream = it.outputStream
                inputStream = it.inputStream
            }
            onSuccess?.invoke()
        } catch (e: Exception) {
            LogUtils.writeLog("Print", "bluetooth connect ${device.address}----${e.message}")
            closeStreams()
            disconnect()
            onFailure?.invoke()
        }
        // Returns this on both success and failure, so callers learn the outcome from the
        // callbacks or isConnected.
        return this
    }

    override fun disconnect(): PrinterConnection {
        try {
            socket?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        socket = null
        return this
    }

    /**
     * Both a connected socket and an output stream are needed.
     */
    override fun isConnected(): Boolean = socket?.isConnected == true && outputStream != null

    companion object {
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")
    }
}
