// Stand-in for StarXpand's printer.QRCodeLevel (StarIO10, not served by any registry).
package com.starmicronics.stario10.starxpandcommand.printer

enum class QRCodeLevel {
    L,
    M,
    Q,
    H
}
