/*
 * Holds an image string, a blank-line count and a split-line flag, each defaulted.
 */
package com.fensaren.data.printer.model

data class ImageSetting(
    var base_64_image: String = "",
    var blank_line_above: Int = 0,
    var split_line_below: Boolean = false,
)
