/*
 * Base for printer links that collect bytes in a buffer, write them out, and reconnect and resend
 * when a write fails. Callers fill the buffer through appendBuffer, then call send, which resets
 * the retry budget and calls sendData. A failed write goes to retrySend, which closes the streams,
 * reconnects and resends the saved bytes. Subclasses supply connect and disconnect, and may
 * replace isConnected and sendData.
 */
package app.printer3

import app.log.LogUtils
import app.printer2.CommonPrintModel
import app.printer2.buildCommands
import byteutil.ByteArrayUtils
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.ConnectException
import kotlin.math.floor

abstract class PrinterConnection {
    var outputStream: OutputStream? = null
    var inputStream: InputStream? = null
    var buffer: ByteArray = ByteArray(0)

    /**
     * Number of resends left for the current send; send resets it to 3 and retrySend counts it
     * down.
     */
    private var retryCount = 3

    // Header placed in front of the data when a send asks for the prefix
    val initCommand: ByteArray = ByteArrayUtils.byteArraysToBytes(
        CommonPrintModel(
            content = "[Reprint]",
            scaleWidth = 1,
            scaleHeight = 1,
            align = "center",
            bold = true
        ).buildCommands().toTypedArray()
    )

    abstract fun connect(onSuccess: (()->Unit)? = null, onFailure: (()->Unit)? = null) : PrinterConnection

    abstract fun disconnect(): PrinterConnection

    private var retryBuffer = byteArrayOf()

    open fun closeStreams(): PrinterConnection {
        buffer = ByteArray(0)
        inputStream?.let {
            try {
                it.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            inputStream = null
        }

        outputStream?.let {
            try {
                it.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            outputStream = null
        }
        return disconnect()
    }

    /**
     * The buffer is copied before closeStreams empties it, so the unsent bytes survive the
     * reconnect, and the resend always adds the header. A failure during the resend comes back
     * here, and once the budget is spent, a ConnectException carrying the first error's message
     * passes out through every level.
     */
    fun retrySend(e: Exception) {
        if(retryCount<=0)
            throw ConnectException(e.message)
        retryCount--
        retryBuffer=ByteArray(buffer.size)
        System.arraycopy(buffer, 0, retryBuffer, 0, buffer.size);
        try {
            closeStreams()
            connect()
            appendBuffer(retryBuffer)
            sendData(0, true)
        }catch (e:Exception){
            if (e is ConnectException) throw e
            e.printStackTrace()
        }
    }

    open fun sendData(delay: Int = 0, prefix: Boolean = false) {
        if (!isConnected()) {
            println("send stream is not connected")
            return
        }
        try {
            println("send stream data size = ${buffer.size}")
            if (prefix) outputStream!!.write(initCommand)
            outputStream!!.write(buffer)
            outputStream!!.flush()
            // Waits about 1 ms per 16 bytes on top of delay, so 100 bytes with delay 0 sleeps
            // floor(6.25) = 6 ms. The buffer is cleared only after a successful write, so a
            // failure leaves it in place for the retry.
            val timeDelay = delay + floor((buffer.size / 16.0f).toDouble()).toInt()
            buffer = ByteArray(0)
            if (timeDelay > 0) Thread.sleep(timeDelay.toLong())
        } catch (e: Exception) {
            println("send stream write catch")
            e.printStackTrace()
            LogUtils.writeLog("Print", "send----${e.cause}----${e.message}")
            retrySend(e)
        }
    }

    open fun send(isInit: Boolean = false) {
        retryCount=3
        sendData(delay = 0, prefix = isInit)
    }

    open fun appendBuffer(bytes: ByteArray) {
        val newBuffer = ByteArray(bytes.size + buffer.size)
        System.arraycopy(buffer, 0, newBuffer, 0, buffer.size)
        System.arraycopy(bytes, 0, newBuffer, buffer.size, bytes.size)
        buffer = newBuffer
    }

    open fun isConnected(): Boolean = outputStream != null

    override fun toString(): String {
        return "isConnect: ${isConnected()}"
    }
}
