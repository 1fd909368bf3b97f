/*
 * Decodes a four-byte printer status block from a response buffer into a ConnectionStatus. parse
 * walks the possible start positions, and parseAt checks one candidate by its bit patterns. On
 * success parseAt stores the output of buildStatus through setStatus, and getStatus returns that
 * value later. Subclasses decide through shouldStop whether a Failure at the first position ends
 * the scan.
 */
package app.receipt

import android.util.Range
import app.device.StatusByte
import logging.Logger
import starprinter.ConnectionStatus
import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.commandparser.ParseStatus

abstract class ResponseParserBase : ResponseParser {

    override var prefixBytes: List<Byte> = listOf(51.toByte())

    /**
     * Success or Incomplete ends the scan at once. Failure moves on to the next index unless
     * shouldStop is true, in which case that result is returned as it is. Example: with size 6, a
     * bad byte at 0 and a valid block at 1, the result is Success over 1 to 5. No data, or no
     * block anywhere, gives Incomplete.
     */
    override fun parse(data: List<Byte>, size: Int): ParseResult {
        for (index in 0 until size) {
            val result = parseAt(data = data, size = size, index = index)

            if (shouldStop()) {
                return result
            } else {
                when (result.status) {
                    ParseStatus.Success, ParseStatus.Incomplete ->
                        return result
                    ParseStatus.Failure -> Unit
                }
            }
        }

        return ParseResult(ParseStatus.Incomplete)
    }


    fun parseAt(data: List<Byte>, size: Int, index: Int): ParseResult {
        if (size <= index)
            return ParseResult(ParseStatus.Incomplete)

        if (!this.isStartByte(data[index]))
            return ParseResult(ParseStatus.Failure)

        val lastIndex = index + 4

        // A valid start byte with fewer than four bytes left may still be arriving, so the result
        // is Incomplete rather than Failure.
        if (size < lastIndex)
            return ParseResult(ParseStatus.Incomplete)
        else {
            for (i in 1 until 4) {
                if (!this.isValidTrailingByte(data[i + index]))
                    return ParseResult(ParseStatus.Failure)
            }

            this.setStatus(this.buildStatus(data.subList(index, lastIndex)))

            return ParseResult(ParseStatus.Success, Range(index, lastIndex))
        }
    }


    abstract fun shouldStop(): Boolean


    /**
     * Requires bits 0, 1 and 7 clear and bit 4 set. Trailing bytes need bit 4 clear, so no
     * trailing byte can pass as a start byte.
     */
    fun isStartByte(byte: Byte): Boolean {
        return !StatusByte(byte).isSet(StatusByte.bit0())
            && !StatusByte(byte).isSet(StatusByte.bit1())
            && StatusByte(byte).isSet(StatusByte.bit4())
            && !StatusByte(byte).isSet(StatusByte.bit7())
    }

    // True when bits 4 and 7 are both clear, as required for every byte after the start byte
    fun isValidTrailingByte(byte: Byte): Boolean {
        return !StatusByte(byte).isSet(StatusByte.bit4()) && !StatusByte(byte).isSet(StatusByte.bit7())
    }

    private var status: ConnectionStatus? = null

    fun setStatus(value: ConnectionStatus) {
        status = value
    }

    /**
     * Logs and then throws if no block has been parsed yet.
     */
    fun getStatus(): ConnectionStatus {
        return status ?: throw StarIO10UnknownException(StarIO10ErrorMessage.getUnexpectedStateMessage())
            .also {
                Logger.of(this).error {
                    Logger.describe(it)
                }
            }
    }

    /**
     * Reads bytes 0 to 2. Bytes 0 and 1 share one layout (bit 2 cover, bit 3 recoverable, bit 5
     * mechanical); byte 0 feeds the top-level flags and byte 1 the detail() flags. In byte 2,
     * receipt present needs both bits 0 and 1, and cutter open needs both bits 2 and 3.
     */
    fun buildStatus(statusList: List<Byte>): ConnectionStatus {
        val status = ConnectionStatus()

        val coverOpened = StatusByte(statusList[0]).isSet(StatusByte.bit2())
        val recoverableError = StatusByte(statusList[0]).isSet(StatusByte.bit3())
        val mechanicalError = StatusByte(statusList[0]).isSet(StatusByte.bit5())
        val coverOpenedExtended = StatusByte(statusList[1]).isSet(StatusByte.bit2())
        val recoverableErrorExtended = StatusByte(statusList[1]).isSet(StatusByte.bit3())
        val mechanicalErrorExtended = StatusByte(statusList[1]).isSet(StatusByte.bit5())
        val receiptPresent = StatusByte(statusList[2]).isSet(StatusByte.bit0()) && StatusByte(statusList[2]).isSet(StatusByte.bit1())
        val cutterOpen = StatusByte(statusList[2]).isSet(StatusByte.bit2()) && StatusByte(statusList[2]).isSet(StatusByte.bit3())

        status.setCoverOpen(coverOpened)
        status.setHasError(recoverableError)
        status.setMechanicalError(mechanicalError)
        status.detail().setCoverOpen(coverOpenedExtended)
        status.detail().setRecoverableError(recoverableErrorExtended)
        status.detail().setMechanicalError(mechanicalErrorExtended)
        status.setReceiptPresent(receiptPresent)
        status.setCutterOpen(cutterOpen)

        return status
    }
}
