/*
 * Placement options for QR codes and bitmaps; IminPrinter reads only align, which defaults to
 * CENTER.
 */
package com.fensaren.hardware.common

import com.fensaren.hardware.common.enums.Align
import com.fensaren.hardware.common.enums.Rotate

data class QRStyle(
    var dotSize: Int = 4,
    var width: Int = -1,
    var height: Int = -1,
    var xOffset: Int = 0,
    var yOffset: Int = 0,
    var align: Align = Align.CENTER,
    var rotate: Rotate = Rotate.ROTATE_0
)
