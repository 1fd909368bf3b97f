// Stand-in for StarIO10's table of ASCII control bytes (Star Micronics SDK, not served by any registry).
package com.starmicronics.stario10.util

enum class AsciiCode(val code: Byte) {
    NULL(0x00),
    ETX(0x03),
    LF(0x0A),
    ESC(0x1B),
    GS(0x1D)
}
