package printer.escpos

import java.nio.charset.Charset

object EscPosEncoder {
    // GS V m 0 is sent with m = 0x41 for a full cut or 0x42 for a partial one.
    fun setCutMode(mode: Int) {
        EscPosCommands.cutCommand[2] = mode.toByte()
    }

    // ESC p m t1 t2: a pulse on drawer pin m, on for t1 * 2 ms and off for t2 * 2 ms
    fun cashBoxPulse(pin: Int, onTime: Int, offTime: Int): ByteArray =
        byteArrayOf(0x1B, 0x70, pin.toByte(), onTime.toByte(), offTime.toByte())

    /**
     * Code page (ESC t n), font (ESC M n) and size (GS ! n, width and height magnification 0-7)
     * followed by the text in the charset; null when the charset is not known here.
     */
    fun encodeText(content: String, charset: String, codePageId: Int, fontWidth: Int, fontHeight: Int, font: Int): ByteArray? {
        val text = try {
            content.toByteArray(Charset.forName(charset))
        } catch (e: Exception) {
            return null
        }
        val size = (fontWidth.coerceIn(0, 7) shl 4) or fontHeight.coerceIn(0, 7)
        return byteArrayOf(0x1B, 0x74, codePageId.toByte(), 0x1B, 0x4D, font.toByte(), 0x1D, 0x21, size.toByte()) + text
    }

    /**
     * A model 2 QR code (GS ( k): module size in dots, error correction M, then store and print.
     */
    fun encodeQrCode(moduleSize: Int, content: String, charset: Charset): ByteArray {
        val data = content.toByteArray(charset)
        val len = data.size + 3
        return byteArrayOf(
            0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00,
            0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, moduleSize.toByte(),
            0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x31,
            0x1D, 0x28, 0x6B, (len and 0xFF).toByte(), (len shr 8).toByte(), 0x31, 0x50, 0x30,
        ) + data + byteArrayOf(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30)
    }
}
