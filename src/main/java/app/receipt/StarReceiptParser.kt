/*
 * Parses the reply to a Star NIC information command into a StarNicInformation. invoke finds the
 * "STR_BCAST" marker in the received bytes and reads the reply's total size from the header after
 * it. It returns Incomplete until that many bytes have been counted. Header bytes 26 to 33 then
 * hold four two-byte offsets, each pointing to a size-prefixed block that one of the four parse
 * methods decodes field by field into the same StarNicInformation. A reply is stored through
 * setSettings only if it passes the model checks; value() returns the stored reply, and before any
 * is stored it logs and throws.
 */
package app.receipt

import android.util.Range
import app.bluetooth.info.StarNicInformation
import app.device.BytesDecoder
import app.device.MacAddressUtils
import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.commandparser.ParseStatus
import com.starmicronics.stario10.util.AsciiCode
import format.ByteFormatter
import format.TextUtils2
import logging.Logger
import model.DeviceInfoParser
import model.MatchType
import java.math.BigInteger
import kotlin.text.Charsets

class StarReceiptParser() : ResponseParser {

    fun setSettings(settings: StarNicInformation?) {
        this.settings = settings
    }

    /**
     * Stays null until invoke first succeeds; a later incomplete or failed parse leaves the
     * previously stored reply unchanged.
     */
    private var settings: StarNicInformation? = null

    /**
     * Returns the stored reply; if none has been stored yet, it logs an UnknownErrorMessage and
     * throws StarIO10UnknownException.
     */
    fun value(): StarNicInformation {
        return settings ?: run {
            val e = StarIO10UnknownException(StarIO10ErrorMessage.getUnexpectedStateMessage())
            Logger.of(this).log(UnknownErrorMessage(e))
            throw e
        }
    }

    /**
     * Request bytes for version 1.0.0 of the NIC information command, built anew on every read;
     * invoke parses the reply to this request.
     */
    override val commandBytes: List<Byte>
        get() = com.starmicronics.stario10.command.NicInformationCommand.create(com.starmicronics.stario10.command.NicInformationCommand.Version.V1_0_0).toList()

    /**
     * Here number is the count of received bytes and drives the completeness checks, while
     * value.size bounds the header read; on Success the range spans the reply from the marker to
     * the marker plus its declared size.
     */
    override fun invoke(value: List<Byte>, number: Int): ParseResult {

        // The sum is 302; any smaller count is Incomplete before any searching is done.
        val minSize = 28 + 274

        if (number < minSize) {
            return ParseResult(ParseStatus.Incomplete)
        }

        // US-ASCII decoding turns each byte into exactly one char, so the marker's char index is
        // also its byte index in value.
        val source = String(value.toByteArray(), Charsets.US_ASCII)
        val pos = source.indexOf("STR_BCAST")

        if (pos == -1) {
            return ParseResult(ParseStatus.Incomplete)
        }

        // The version pattern is searched over the whole buffer, not only after the marker, and
        // needs at least one dotted part: "RS1.2.3" matches, "RS12" alone does not.
        val match = Regex("""RS[0-9]+(\.[0-9]+)+""").find(source)

        if (match == null) {
            return ParseResult(ParseStatus.Incomplete)
        }

        val responseVersion = match.value

        val start = pos
        // At least 26 bytes from the marker are needed to read the two-byte total size at marker
        // offsets 24 and 25.
        if (start + 26 > value.size) {
            return ParseResult(ParseStatus.Incomplete)
        }
        // BigInteger reads the two bytes as a signed big-endian value: 0x01 0x2E gives 302, while
        // a first byte of 0x80 or more gives a negative size, which is rejected as Failure.
        val responseSize = BigInteger(value.toByteArray().copyOfRange(start + 24, start + 26)).toInt()
        if (responseSize < 0) {
            return ParseResult(ParseStatus.Failure)
        }
        // The size counts from the marker itself and end is exclusive; with the marker at 10 and a
        // size of 302, number must reach 312.
        val end = start + responseSize

        if (number < end) {
            return ParseResult(ParseStatus.Incomplete)
        }

        // Every block offset read below is relative to this slice, so the header fields at 26 to
        // 33 count from the marker.
        val parsedValue = value.toByteArray().copyOfRange(start, end).toList()

        // Any exception from the block parsers, such as an offset or field running past the slice,
        // becomes Failure instead of propagating.
        return try {
            val settings = StarNicInformation()

            // Drops the leading "RS", so "RS1.2.3" is stored as "1.2.3".
            settings.responseVersion = responseVersion.substring(2)

            // Each parser reads its own offset from the header, so they do not depend on one
            // another; a block whose size field is too small just leaves its fields unset.
            parseNicInformation(settings, parsedValue)
            parseConfigInformation(settings, parsedValue)
            parseDeviceInformation(settings, parsedValue)
            parseHostInformation(settings, parsedValue)

            // The model stays null when the device block's size is 2 or less, and without it no
            // lookup is possible.
            val deviceModel = settings.deviceModel ?: return ParseResult(ParseStatus.Failure)

            val v = DeviceInfoParser.find(MatchType.MODEL_NAME, deviceModel).model()

            // Some models need nameDetail from the host block. When it is absent from the full
            // reply, Failure is returned.
            if (DeviceInfoParser.requiresNameDetail(v) && settings.nameDetail == null) {
                return ParseResult(ParseStatus.Failure)
            }

            // Stored only after every check has passed, so value() never returns a reply that was
            // rejected.
            setSettings(settings)

            ParseResult(ParseStatus.Success, parsedValue = Range(start, end))
        } catch (_: Exception) {
            ParseResult(ParseStatus.Failure)
        }
    }

    /**
     * Reads the NIC block, whose two-byte size counts from the block start, followed by
     * fixed-width fields in order. Before each field the code checks that the size still reaches
     * past the current position, so a shorter block stops early. A block with every field spans 82
     * bytes; a size of 55 stops right after the IP address.
     */
    fun parseNicInformation(info: StarNicInformation, list: List<Byte>) {

        // offset of this block inside the response
        val offset = BigInteger(
            list.toByteArray().copyOfRange(26, 28)
        ).toInt()

        var currentIndex = offset

        var length = 2

        val dataSize = BigInteger(
            list.toByteArray().copyOfRange(currentIndex, currentIndex + length)
        ).toInt()

        currentIndex += length

        // A size of 2 or less means the block holds only its size field, so nothing else is read;
        // the same rule applies in every block parser.
        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 16

        // Text fields are decoded as UTF-8 from their fixed width and then passed with the NUL
        // code to TextUtils2.clean.
        info.name = TextUtils2.clean(
            input = String(list.toByteArray().copyOfRange(currentIndex, currentIndex + length), Charsets.UTF_8),
            AsciiCode.NULL.code
        )
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 8

        info.firmwareVersionMain = TextUtils2.clean(
            input = String(list.toByteArray().copyOfRange(currentIndex, currentIndex + length), Charsets.UTF_8),
            AsciiCode.NULL.code
        )
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 8

        info.firmwareVersionBoot = TextUtils2.clean(
            input = String(list.toByteArray().copyOfRange(currentIndex, currentIndex + length), Charsets.UTF_8),
            AsciiCode.NULL.code
        )
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 8

        info.pldRevision = TextUtils2.clean(
            input = String(list.toByteArray().copyOfRange(currentIndex, currentIndex + length), Charsets.UTF_8),
            AsciiCode.NULL.code
        )
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 2

        // The two bytes are text digits; if they do not parse as an integer, ipVersion keeps its
        // previous value.
        try {
            info.ipVersion = TextUtils2.clean(
                input = String(list.toByteArray().copyOfRange(currentIndex, currentIndex + length), Charsets.UTF_8),
                AsciiCode.NULL.code
            ).toInt()
        } catch (_: NumberFormatException) {
        }
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 6

        // Six raw bytes are decoded by BytesDecoder and then reformatted by MacAddressUtils.
        info.macAddress = BytesDecoder.decode(list.toByteArray().copyOfRange(currentIndex, currentIndex + length))
        info.macAddress = MacAddressUtils.format(info.macAddress)
        currentIndex += length

        // the 4 bytes after the MAC address are skipped
        currentIndex += 4

        // With the skip, the IP address starts at block position 54, so a size of 54 or less ends
        // the block here.
        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 4

        // Each of the four bytes goes through ByteFormatter.format and the results are joined with
        // dots; the other address fields use the same pattern.
        info.ipAddress = "${ByteFormatter.format(list[currentIndex])}.${ByteFormatter.format(list[currentIndex + 1])}." +
                "${ByteFormatter.format(list[currentIndex + 2])}.${ByteFormatter.format(list[currentIndex + 3])}"
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 16

        info.ipAddressProtocol = TextUtils2.clean(
            input = String(list.toByteArray().copyOfRange(currentIndex, currentIndex + length), Charsets.UTF_8),
            AsciiCode.NULL.code
        )
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 4

        info.subnetMask = "${ByteFormatter.format(list[currentIndex])}.${ByteFormatter.format(list[currentIndex + 1])}." +
                "${ByteFormatter.format(list[currentIndex + 2])}.${ByteFormatter.format(list[currentIndex + 3])}"
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        // Gateway is the last field, so no check follows it; it is read whenever the size exceeds
        // 78.
        info.gateway = "${ByteFormatter.format(list[currentIndex])}.${ByteFormatter.format(list[currentIndex + 1])}." +
                "${ByteFormatter.format(list[currentIndex + 2])}.${ByteFormatter.format(list[currentIndex + 3])}"
    }

    /**
     * Reads the configuration block at the offset in header bytes 28 and 29, using the same size
     * checks as the NIC block; a complete block spans 22 bytes.
     */
    fun parseConfigInformation(info: StarNicInformation, list: List<Byte>) {

        // offset of this block inside the response
        val offset = BigInteger(
            list.toByteArray().copyOfRange(28, 30)
        ).toInt()

        var currentIndex = offset

        var length = 2

        val dataSize = BigInteger(
            list.toByteArray().copyOfRange(currentIndex, currentIndex + length)
        ).toInt()

        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 2

        try {
            val number = TextUtils2.clean(
                input = String(list.toByteArray().copyOfRange(currentIndex, currentIndex + length), Charsets.UTF_8),
                AsciiCode.NULL.code
            ).toInt()
            // The flag is inverted: text 0 gives true, 1 gives false, and any other number gives
            // null; text that is not a number leaves configPrint unchanged.
            info.configPrint = when (number) {
                0 -> true
                1 -> false
                else -> null
            }
        } catch (_: NumberFormatException) {
        }

        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 4

        info.configIPAddress = "${ByteFormatter.format(list[currentIndex])}.${ByteFormatter.format(list[currentIndex + 1])}." +
                "${ByteFormatter.format(list[currentIndex + 2])}.${ByteFormatter.format(list[currentIndex + 3])}"
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 4

        info.configSubnetMask = "${ByteFormatter.format(list[currentIndex])}.${ByteFormatter.format(list[currentIndex + 1])}." +
                "${ByteFormatter.format(list[currentIndex + 2])}.${ByteFormatter.format(list[currentIndex + 3])}"
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 4

        info.configGateway = "${ByteFormatter.format(list[currentIndex])}.${ByteFormatter.format(list[currentIndex + 1])}." +
                "${ByteFormatter.format(list[currentIndex + 2])}.${ByteFormatter.format(list[currentIndex + 3])}"
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 2

        try {
            val number = TextUtils2.clean(
                input = String(list.toByteArray().copyOfRange(currentIndex, currentIndex + length), Charsets.UTF_8),
                AsciiCode.NULL.code
            ).toInt()
            // Same mapping as configPrint: 0 gives true and 1 gives false.
            info.dhcp = when (number) {
                0 -> true
                1 -> false
                else -> null
            }
        } catch (_: NumberFormatException) {
        }

        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 2

        try {
            val number = TextUtils2.clean(
                input = String(list.toByteArray().copyOfRange(currentIndex, currentIndex + length), Charsets.UTF_8),
                AsciiCode.NULL.code
            ).toInt()
            info.rarp = when (number) {
                0 -> true
                1 -> false
                else -> null
            }
        } catch (_: NumberFormatException) {
        }

        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 2

        try {
            val number = TextUtils2.clean(
                input = String(list.toByteArray().copyOfRange(currentIndex, currentIndex + length), Charsets.UTF_8),
                AsciiCode.NULL.code
            ).toInt()
            info.multiSession = when (number) {
                0 -> true
                1 -> false
                else -> null
            }
        } catch (_: NumberFormatException) {
        }
    }

    /**
     * Reads the device block at the offset in header bytes 30 and 31; a full block spans 162
     * bytes, and its first field, deviceModel, is the one invoke requires.
     */
    fun parseDeviceInformation(info: StarNicInformation, list: List<Byte>) {

        // offset of this block inside the response
        val offset = BigInteger(
            list.toByteArray().copyOfRange(30, 32)
        ).toInt()

        var currentIndex = offset

        var length = 2

        val dataSize = BigInteger(
            list.toByteArray().copyOfRange(currentIndex, currentIndex + length)
        ).toInt()

        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 32

        info.deviceModel = TextUtils2.clean(
            input = String(list.toByteArray().copyOfRange(currentIndex, currentIndex + length), Charsets.UTF_8),
            AsciiCode.NULL.code
        )
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 32

        info.deviceManufacture = TextUtils2.clean(
            input = String(list.toByteArray().copyOfRange(currentIndex, currentIndex + length), Charsets.UTF_8),
            AsciiCode.NULL.code
        )
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 64

        info.deviceCommandSet = TextUtils2.clean(
            input = String(list.toByteArray().copyOfRange(currentIndex, currentIndex + length), Charsets.UTF_8),
            AsciiCode.NULL.code
        )
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 32

        info.deviceClass = TextUtils2.clean(
            input = String(list.toByteArray().copyOfRange(currentIndex, currentIndex + length), Charsets.UTF_8),
            AsciiCode.NULL.code
        )
    }

    /**
     * Reads the host block at the offset in header bytes 32 and 33; a full block spans 200 bytes,
     * and nameDetail at block position 104 is read only when the size exceeds 104.
     */
    fun parseHostInformation(info: StarNicInformation, list: List<Byte>) {

        // offset of this block inside the response
        val offset = BigInteger(
            list.toByteArray().copyOfRange(32, 34)
        ).toInt()

        var currentIndex = offset

        var length = 2

        val dataSize = BigInteger(
            list.toByteArray().copyOfRange(currentIndex, currentIndex + length)
        ).toInt()

        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 64

        info.hostName = TextUtils2.clean(
            input = String(list.toByteArray().copyOfRange(currentIndex, currentIndex + length), Charsets.UTF_8),
            AsciiCode.NULL.code
        )
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 2

        // The port is a binary two-byte big-endian number, unlike the text digits used for the
        // flags in the configuration block.
        val number = BigInteger(
            list.toByteArray().copyOfRange(currentIndex, currentIndex + length)
        ).toInt()

        info.usedPort = number
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 4

        info.usedIPAddress = "${ByteFormatter.format(list[currentIndex])}.${ByteFormatter.format(list[currentIndex + 1])}." +
                "${ByteFormatter.format(list[currentIndex + 2])}.${ByteFormatter.format(list[currentIndex + 3])}"
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 32

        // The 32 status bytes are kept raw, without any text decoding.
        info.deviceStatus = list.toByteArray().copyOfRange(currentIndex, currentIndex + length).toList()
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 64

        info.nameDetail = TextUtils2.clean(
            input = String(list.toByteArray().copyOfRange(currentIndex, currentIndex + length), Charsets.UTF_8),
            AsciiCode.NULL.code
        )
        currentIndex += length

        if (dataSize <= currentIndex - offset) {
            return
        }

        length = 32

        info.productSerialNumber = TextUtils2.clean(
            input = String(list.toByteArray().copyOfRange(currentIndex, currentIndex + length), Charsets.UTF_8),
            AsciiCode.NULL.code
        )
    }

    /**
     * Supplies the log text for the exception through Logger.describe, for the Logger.log call in
     * value().
     */
    private class UnknownErrorMessage(private val e: StarIO10UnknownException) : () -> String {
        override fun invoke(): String {
            return Logger.describe(e)
        }
    }

    companion object
}
