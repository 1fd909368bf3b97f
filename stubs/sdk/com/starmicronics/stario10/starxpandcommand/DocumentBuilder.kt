// Stand-in for StarXpand's DocumentBuilder (StarIO10, not served by any registry): records what is added,
// one action per line of the command text.
package com.starmicronics.stario10.starxpandcommand

import com.starmicronics.stario10.starxpandcommand.printer.Alignment
import com.starmicronics.stario10.starxpandcommand.printer.CutType
import com.starmicronics.stario10.starxpandcommand.printer.ImageContent
import com.starmicronics.stario10.starxpandcommand.printer.QrCodeContent

/**
 * Each method here only records a readable text line in actions, whereas StarXpand's builder
 * assembles real printer command data.
 */
class DocumentBuilder {
    internal val actions = mutableListOf<String>()

    fun addDrawer(builder: DrawerBuilder): DocumentBuilder {
        actions.addAll(builder.actions)
        return this
    }

    fun appendImage(image: ImageContent): DocumentBuilder {
        actions.add("printer.image ${image.width} ${image.bitmap.width}x${image.bitmap.height}")
        return this
    }

    fun appendAlignment(alignment: Alignment): DocumentBuilder {
        actions.add("printer.alignment $alignment")
        return this
    }

    fun appendQrCode(qrCode: QrCodeContent): DocumentBuilder {
        actions.add("printer.qrcode ${qrCode.model} ${qrCode.level} ${qrCode.size} ${qrCode.content}")
        return this
    }

    fun appendCut(type: CutType): DocumentBuilder {
        actions.add("printer.cut $type")
        return this
    }
}
