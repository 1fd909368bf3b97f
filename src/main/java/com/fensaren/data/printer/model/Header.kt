/*
 * Bundles HeaderFlag status with nullable image and text settings, all defaulted.
 */
package com.fensaren.data.printer.model

data class Header(
    var status: HeaderFlag = HeaderFlag(),
    var image_setting: ImageSetting? = ImageSetting(),
    var text_setting: TextSetting? = TextSetting(),
)
