// Stand-in for StarIO10's printer-emulation enum (named GalsaRioEmulation in this tree): the values the app names.
package com.starmicronics.stario10

enum class GalsaRioEmulation {
    Unknown,
    StarPRNT,
    StarLine,
    StarDot,
    StarGraphic,
    EscPos,
    EscPosMobile
}
