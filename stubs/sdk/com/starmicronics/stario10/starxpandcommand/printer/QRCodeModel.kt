// Stand-in for StarXpand's printer.QRCodeModel (StarIO10, not served by any registry).
package com.starmicronics.stario10.starxpandcommand.printer

enum class QRCodeModel {
    Model1,
    Model2
}
