// Stand-in for StarXpand's printer.Alignment (StarIO10, not served by any registry).
package com.starmicronics.stario10.starxpandcommand.printer

enum class Alignment {
    Left,
    Center,
    Right
}
