package app.receipt

import android.util.Range
import app.device.StatusByte
import com.starmicronics.stario10.commandparser.ParseStatus
import starprinter.ConnectionStatus

/**
 * Star automatic status (ASB): a header byte 0xx0xxx1 whose bits 1-3 and 5 give the frame length
 * (0x23 gives 9 bytes), then the status bytes: byte 2 bit 3 offline and bit 5 cover open, byte 3
 * bit 2 cutter error and bit 3 mechanical error, byte 5 bit 3 paper empty.
 */
class StarStatusParser : ResponseParser {
    override var prefixBytes: List<Byte> = emptyList()
        private set
    var status = ConnectionStatus()
        private set
    var parsedBytes: List<Byte> = emptyList()
        private set

    fun setPrefixBytes(bytes: List<Byte>) {
        prefixBytes = bytes
    }

    override fun parse(data: List<Byte>, size: Int): ParseResult {
        for (start in 0 until size) {
            val header = data[start].toInt()
            if (header and 0x91 != 0x01) continue
            val length = ((header shr 2) and 0x08) or ((header shr 1) and 0x07)
            if (length < 6) continue
            if (start + length > size) return ParseResult(ParseStatus.Incomplete)
            val frame = data.subList(start, start + length)
            status = ConnectionStatus().apply {
                setHasError(StatusByte(frame[2]).isSet(StatusByte.bit3()))
                detail().setCoverOpen(StatusByte(frame[2]).isSet(StatusByte.bit5()))
                setCutterError(StatusByte(frame[3]).isSet(StatusByte.bit2()))
                detail().setMechanicalError(StatusByte(frame[3]).isSet(StatusByte.bit3()))
                detail().setPaperEmpty(StatusByte(frame[5]).isSet(StatusByte.bit3()))
            }
            parsedBytes = frame.toList()
            return ParseResult(ParseStatus.Success, Range(start, start + length))
        }
        return ParseResult(if (size == 0) ParseStatus.Incomplete else ParseStatus.Failure)
    }
}
