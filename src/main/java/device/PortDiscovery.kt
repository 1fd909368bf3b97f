package device

import android.content.Context
import app.device.Stopwatch
import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel
import transport.BytePort

/**
 * Asks an opened port which printer answers: ESC # * LF NUL makes a Star printer send its model
 * name ended by NUL (e.g. "SP712 Ver2.1\0"). No answer within the timeout leaves the model Unknown.
 */
class PortDiscovery private constructor(private val port: BytePort) {
    private var info = ModelInfo(StarPrinterModel.Unknown)

    fun detect(timeout: Int) {
        val stopwatch = Stopwatch().apply { start() }
        port.prepare()
        port.write(listOf<Byte>(0x1B, 0x23, 0x2A, 0x0A, 0x00), timeout)
        val reply = mutableListOf<Byte>()
        while (stopwatch.elapsed() < timeout) {
            reply.addAll(port.readBytes(256))
            val end = reply.indexOf(0.toByte())
            if (end >= 0) {
                info = ModelInfo(DeviceInfoParser.find(String(reply.subList(0, end).toByteArray(), Charsets.US_ASCII)))
                return
            }
            Thread.sleep(10)
        }
    }

    fun detectedInfo() = info

    fun detectedEmulation() = DeviceInfoParser.emulationOf(info.model())

    /** A detected model; it is asked again once it is a day old. */
    class ModelInfo(private val model: StarPrinterModel, private val detectedAt: Long = System.currentTimeMillis()) {
        fun model() = model
        fun isOutdated() = System.currentTimeMillis() - detectedAt > 24 * 60 * 60 * 1000L
    }

    companion object {
        fun create(port: BytePort, context: Context) = PortDiscovery(port)
    }
}
