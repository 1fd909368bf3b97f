package com.fensaren.data.table.model

/**
 * Custom colour block of a layout item; every field may be missing.
 */
data class StyleConfig(
    var background_color: String? = null,
    var border_color: String? = null,
    var text_color: String? = null
)
