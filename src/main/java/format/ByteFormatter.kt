package format

object ByteFormatter {
    /** The byte read as unsigned: 0xFF gives 255. */
    fun format(value: Byte): Int = value.toInt() and 0xFF
}
