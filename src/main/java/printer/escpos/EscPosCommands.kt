package printer.escpos

/**
 * ESC/POS commands. Each is one shared array, so a byte set by one caller (align, size and bold
 * arguments live in byte 2, the cut mode too) is what the next write sends.
 */
object EscPosCommands {
    val initCommand = byteArrayOf(0x1B, 0x40)
    val alignCommand = byteArrayOf(0x1B, 0x61, 0x00)
    val textSizeCommand = byteArrayOf(0x1D, 0x21, 0x00)
    val boldCommand = byteArrayOf(0x1B, 0x45, 0x00)
    val lineFeedCommand = byteArrayOf(0x0A)
    val cutCommand = byteArrayOf(0x1D, 0x56, 0x42, 0x00)
    val statusQueryCommand = byteArrayOf(0x10, 0x04, 0x01)
}
