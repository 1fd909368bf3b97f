// Stand-in for StarXpand's QR code parameter (StarIO10, not served by any registry).
package com.starmicronics.stario10.starxpandcommand.printer

class QrCodeContent(val content: String) {
    var model = QRCodeModel.Model2
        private set
    var level = QRCodeLevel.L
        private set
    var size = 8
        private set

    fun withModel(value: QRCodeModel) = apply { model = value }

    fun withLevel(value: QRCodeLevel) = apply { level = value }

    fun withSize(value: Int) = apply { size = value }
}
