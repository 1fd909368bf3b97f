/*
 * Tests bits of a status byte: isSet is true if any bit of the mask is set, so bit3() on 0x0A is
 * true.
 */
package app.device

class StatusByte(private val value: Byte) {
    fun isSet(mask: Int): Boolean = value.toInt() and mask != 0

    companion object {
        fun bit0() = 0x01
        fun bit1() = 0x02
        fun bit2() = 0x04
        fun bit3() = 0x08
        fun bit4() = 0x10
        fun bit5() = 0x20
        fun bit6() = 0x40
        fun bit7() = 0x80
    }
}
