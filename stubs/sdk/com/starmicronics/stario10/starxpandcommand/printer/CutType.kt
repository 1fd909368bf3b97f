// Stand-in for StarXpand's printer.CutType (StarIO10, not served by any registry).
package com.starmicronics.stario10.starxpandcommand.printer

enum class CutType {
    Full,
    Partial
}
