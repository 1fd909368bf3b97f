/*
 * Finds a firmware information reply framed by ESC plus three fixed bytes and ended by LF then
 * NUL. It decodes the text between them as ASCII and turns it into device info and a version
 * string, which it stores through inherited setters.
 */
package app.receipt

import android.util.Range
import app.command.VersionPrefixHolder
import app.model.DeviceInfoParser
import app.model.MatchType
import com.starmicronics.stario10.StarPrinterModel
import com.starmicronics.stario10.commandparser.ParseStatus
import com.starmicronics.stario10.util.AsciiCode

internal class VersionParser : ParserBase() {
    override val prefixBytes = VersionPrefixHolder.bytes().toList()

    override fun parse(data: List<Byte>, size: Int): ParseResult {
        val minSize = 6
        var startIndex = 0
        var endIndex = 0
        var str: String? = null

        if (size < minSize)
            return ParseResult(ParseStatus.Incomplete)

        // Each index is tried as a header start. A header with no LF-NUL terminator does not stop
        // the scan, so a later header can still match.
        for (i in 0..size - minSize) {
            if (data[i] == AsciiCode.ESC.code
                && data[i + 1] == 0x23.toByte()
                && data[i + 2] == 0x2a.toByte()
                && data[i + 3] == 0x2c.toByte()) {
                startIndex = i + 4

                for (j in startIndex until size) {
                    if (data[j - 1] == AsciiCode.LF.code && data[j] == AsciiCode.NULL.code) {
                        // Trace: with the header at 0, text in 4 to 6, LF at 7 and NUL at 8, j is
                        // 8 and endIndex is 6. The text bytes are 4 to 6, and the returned range
                        // of 0 to 9 covers the header through the NUL.
                        endIndex = j - 2
                        val byteArray = data
                            .toByteArray()
                            .copyOfRange(startIndex, j - 1)
                        str = byteArray.toString(Charsets.US_ASCII)
                        break
                    }
                }
            }
            if (str != null || i == size - minSize)
                break
        }

        if (str == null)
            return ParseResult(ParseStatus.Incomplete)

        val deviceInfo = DeviceInfoParser
            .parse(matchType = MatchType.FirmwareInfo, data = str)
        var version: String? = null

        // SP700 text carries the version after its first two characters. Other models need exactly
        // one Ver separator; otherwise version stays null and the result is Failure.
        if (deviceInfo.model == StarPrinterModel.SP700) { // SP700
            version = str.substring(2)
        } else { // SP700以外
            val data = str.split("Ver")

            if (data.size == 2)
                version = data[1]
        }


        if (deviceInfo.model == StarPrinterModel.Unknown
            || version == null)
            return ParseResult(ParseStatus.Failure)


        this.setDeviceInfo(deviceInfo)
        this.setVersion(version)

        return ParseResult(ParseStatus.Success, Range(startIndex - 4, endIndex + 3))
    }

    companion object
}
