package output

import com.starmicronics.stario10.StarPrinterModel
import printer3.Connection

/** Sends print data to an opened printer in blocks the model's input buffer takes. */
class Writer(private val connection: Connection, private val blockSize: Int) {
    fun write(data: List<Byte>, timeout: Int) {
        data.chunked(blockSize).forEach { connection.write(it, timeout) }
    }
}

object WriterFactory {
    fun create(connection: Connection, model: StarPrinterModel) =
        Writer(connection, if (model == StarPrinterModel.SP700) 1024 else 4096)
}
