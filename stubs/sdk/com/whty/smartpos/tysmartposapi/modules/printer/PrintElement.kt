// Stand-in for the WHTY smart-POS SDK (tysmartposapi; no registry serves it): only the members the app calls.
package com.whty.smartpos.tysmartposapi.modules.printer

class PrintElement() {
    var text: String? = null
    var align: Int = 1
    var isBold: Boolean = false
    var isItalic: Boolean = false
    var isStrikeout: Boolean = false
    var isUnderline: Boolean = false
    var textSize: Int = 0

    constructor(text: String, align: Int) : this() {
        this.text = text
        this.align = align
    }
}
