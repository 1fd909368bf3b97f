/*
 * Finds an eight-byte status reply in a received buffer and stores the byte it carries as a
 * number. parse tries every start position that leaves room for eight bytes. It matches ESC GS
 * ETX, a status byte, two zero bytes, the data byte and a trailing NUL. The first match is stored
 * through setNumber and its range returned. value() returns that number, or logs and throws if
 * nothing has been stored yet.
 */
package app.receipt

import android.util.Range
import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.commandparser.ParseStatus
import com.starmicronics.stario10.util.AsciiCode
import command.CommandCatalog
import format.ByteFormatter
import logging.Logger

class StatusParser2() : ResponseParser {

    fun setNumber(number: Int) { this.number = number }

    private var number: Int? = null

    fun value(): Int {
        return number ?: run {
            val e = StarIO10UnknownException(StarIO10ErrorMessage.getUnexpectedStateMessage())
            Logger.of(this).log(UnknownErrorMessage(e))
            throw e
        }
    }

    /**
     * The status command bytes are built once per instance and exposed as prefixBytes.
     */
    private val prefix = CommandCatalog.statusCommand().toList()

    override val prefixBytes: List<Byte>
        get() = prefix

    override fun parse(data: List<Byte>, size: Int): ParseResult {

        if (size >= 8) {

            // With a size of 8 only position 0 is tried; below 8 the scan is skipped and the
            // result is Incomplete.
            val maxIndex = size - 8
            val range = 0..maxIndex
            var i = range.first

            while (i <= range.last) {

                val status = data[i + 3]

                // STATUS is 0x00 or 0x01.

                if (
                    data[i] == AsciiCode.ESC.code
                    && data[i + 1] == AsciiCode.GS.code
                    && data[i + 2] == AsciiCode.ETX.code
                    && (status == 0x00.toByte() || status == 0x01.toByte())
                    && data[i + 4] == 0x00.toByte()
                    && data[i + 5] == 0x00.toByte()
                    && data[i + 7] == AsciiCode.NULL.code
                ) {
                    setNumber(
                        ByteFormatter.format(data[i + 6])
                    )
                    return ParseResult(ParseStatus.Success, Range(i, i + 8))
                }

                i += 1
            }
        }

        return ParseResult(ParseStatus.Incomplete)
    }

    private class UnknownErrorMessage(private val e: StarIO10UnknownException) : () -> String {
        override fun invoke(): String {
            return Logger.describe(e)
        }
    }
}
