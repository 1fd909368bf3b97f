// Stand-in for the TSPL label-printer SDK's command writer (no registry serves it): only the members the
// app calls. Each call sends one TSPL command line (text in GB18030, BITMAP rows as raw bytes) through
// the session it wraps.
package tspl

import android.graphics.Bitmap
import android.graphics.Color
import java.nio.charset.Charset

class TsplConnection(private val session: UsbPortSession?) {
    private val charset = Charset.forName("GB18030")

    private fun send(command: String, tail: ByteArray = ByteArray(0)) {
        val port = session ?: throw IllegalStateException("TSPL session is not open")
        port.write(command.toByteArray(charset) + tail + "\r\n".toByteArray())
    }

    private fun n(value: Number): String =
        if (value.toDouble() % 1.0 == 0.0) value.toLong().toString() else value.toString()

    fun size(width: Number, height: Number) = send("SIZE ${n(width)} mm,${n(height)} mm")
    fun gap(distance: Double, offset: Double) = send("GAP ${n(distance)} mm,${n(offset)} mm")
    fun offset(distance: Double) = send("OFFSET ${n(distance)} mm")
    fun speed(speed: Double) = send("SPEED ${n(speed)}")
    fun direction(direction: Int) = send("DIRECTION $direction")
    fun reference(x: Int, y: Int) = send("REFERENCE $x,$y")
    fun clearBuffer() = send("CLS")
    fun print(copies: Int) = send("PRINT 1,$copies")
    fun feed(dots: Int) = send("FEED $dots")

    fun text(x: Int, y: Int, font: String, rotation: Int, multiplyY: Int, multiplyX: Int = 1, text: String) =
        send("TEXT $x,$y,\"$font\",$rotation,$multiplyX,$multiplyY,\"${text.replace("\"", "\\[\"]")}\"")

    fun qrCode(x: Int, y: Int, cellWidth: Int, rotation: Int, text: String) =
        send("QRCODE $x,$y,M,$cellWidth,A,$rotation,\"$text\"")

    /** Pixels darker than mid-grey print (bit 0); the others stay white (bit 1). */
    fun drawBitmap(x: Int, y: Int, mode: Int, width: Int, bitmap: Bitmap) {
        val w = minOf(width, bitmap.width)
        val rowBytes = (w + 7) / 8
        val data = ByteArray(rowBytes * bitmap.height) { -1 }
        for (row in 0 until bitmap.height) for (col in 0 until w) {
            val p = bitmap.getPixel(col, row)
            val grey = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000
            if (Color.alpha(p) > 127 && grey < 128) {
                val i = row * rowBytes + col / 8
                data[i] = (data[i].toInt() and (0x80 shr (col % 8)).inv()).toByte()
            }
        }
        send("BITMAP $x,$y,$rowBytes,${bitmap.height},$mode,", data)
    }
}
