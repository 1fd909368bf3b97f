/*
 * Per-text print styling; IminPrinter reads only textSize, bold and align, and the other fields
 * are carried for callers.
 */
package com.fensaren.hardware.common

import com.fensaren.hardware.common.enums.Align

data class FontStyle(
    var textSize: Int = 24,
    var wRatio: Int = 0,
    var hRatio: Int = 0,
    var textSpace: Int = 0,
    var bold: Boolean = false,
    var underLine: Boolean = false,
    var strikeThrough: Boolean = false,
    var italics: Boolean = false,
    var invert: Boolean = false,
    var antiColor: Boolean = false,
    var align: Align = Align.LEFT,
    var printWidth: Int = 0
)
