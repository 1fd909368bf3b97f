/*
 * Line layout settings; IminPrinter applies only align, through initLine.
 */
package com.fensaren.hardware.common

import com.fensaren.hardware.common.enums.Align

data class LineStyle(
    var width: Int = -1,
    var height: Int = -1,
    var posX: Int = 0,
    var lineSpace: Int = 0,
    var align: Align = Align.LEFT
)
