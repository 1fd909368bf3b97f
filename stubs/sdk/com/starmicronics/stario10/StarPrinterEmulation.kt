// Stand-in for StarIO10's printer-emulation enum (named StarPrinterEmulation in this tree): the values the app names.
package com.starmicronics.stario10

enum class StarPrinterEmulation {
    Unknown,
    StarPRNT,
    StarLine,
    StarDot,
    StarGraphic,
    EscPos,
    EscPosMobile
}
