package command

import app.device.Stopwatch
import printer3.Connection

/** ESC @: brings an ESC/POS printer back to its power-on settings. */
class ResetCommand(private val connection: Connection) {
    fun execute(timeoutMillis: Int) {
        connection.write(listOf<Byte>(0x1B, 0x40), timeoutMillis)
    }
}

/** ESC ACK CAN: resets a Star printer, then reads its status so the answer to the reset is consumed. */
class ResetWithStatus(private val connection: Connection) {
    fun execute(timeoutMillis: Int) {
        val stopwatch = Stopwatch().apply { start() }
        connection.write(listOf<Byte>(0x1B, 0x06, 0x18), timeoutMillis)
        connection.executeSimpleCommand(timeoutMillis - stopwatch.elapsed().toInt())
    }

    /** Waits until the printer answers again after the reset, retrying every 100 ms. */
    fun executeAndWait(timeoutMillis: Int) {
        val stopwatch = Stopwatch().apply { start() }
        connection.write(listOf<Byte>(0x1B, 0x06, 0x18), timeoutMillis)
        while (true) {
            try {
                connection.executeSimpleCommand(timeoutMillis - stopwatch.elapsed().toInt())
                return
            } catch (e: Exception) {
                if (timeoutMillis < stopwatch.elapsed()) throw e
                Thread.sleep(100)
            }
        }
    }
}

object CommandCatalog {
    /** ESC GS ETX 0 0 0: asks an ESC/POS printer for its print-job counter. */
    fun statusCommand() = byteArrayOf(0x1B, 0x1D, 0x03, 0x00, 0x00, 0x00)
}
