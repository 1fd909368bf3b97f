/*
 * Decodes a single status byte at the head of the buffer into a ConnectionStatus and keeps it in
 * the status field. Unlike the four-byte block parser, it checks only position 0 and never scans
 * further.
 */
package app.receipt

import android.util.Range
import app.command.PrefixBytesHolder
import app.device.StatusByte
import com.starmicronics.stario10.commandparser.ParseStatus
import starprinter.ConnectionStatus

internal class StatusParser : ResponseParser {
    override val prefixBytes = PrefixBytesHolder.bytes().toList()

    private var status: ConnectionStatus? = null

    override fun parse(data: List<Byte>, size: Int): ParseResult {
        // An empty buffer is Incomplete; otherwise the answer rests on data[0] alone.
        if (size == 0)
            return ParseResult(ParseStatus.Incomplete)

        if (!isStatusByte(data[0]))
            return ParseResult(ParseStatus.Failure)

        setStatus(buildStatus(data[0]))

        return ParseResult(ParseStatus.Success, Range(0, 1))
    }


    /**
     * hasError combines cover open, manual cutter open and paper end. The automatic cutter error
     * is reported only through setCutterError. Example: a byte with bits 4 and 6 set and bit 0
     * clear passes isStatusByte and yields paperEmpty and hasError true.
     */
    fun buildStatus(statusByte: Byte): ConnectionStatus {
        val status = ConnectionStatus()

        val coverOpened = StatusByte(statusByte).isSet(StatusByte.bit1())
        val receiptPresent = StatusByte(statusByte).isSet(StatusByte.bit2()) || StatusByte(statusByte).isSet(StatusByte.bit5())
        val manualCutterOpened = StatusByte(statusByte).isSet(StatusByte.bit3())
        val paperEnded = StatusByte(statusByte).isSet(StatusByte.bit6())
        val automaticCutterError = StatusByte(statusByte).isSet(StatusByte.bit7())

        status.detail().setCoverOpen(coverOpened)
        status.setReceiptPresent(receiptPresent)
        status.setCutterOpen(manualCutterOpened)
        status.detail().setPaperEmpty(paperEnded)
        status.setCutterError(automaticCutterError)
        status.setHasError(coverOpened || manualCutterOpened || paperEnded)

        return status
    }

    fun setStatus(value: ConnectionStatus) {
        status = value
    }

    fun isStatusByte(value: Byte): Boolean {
        return !StatusByte(value)
            .isSet(StatusByte.bit0()) && StatusByte(value).isSet(StatusByte.bit4())
    }
}
