package com.fensaren.export_db.entity

/**
 * A kitchen printer's receipts and the note printed on its tickets.
 */
data class KitchenSetting(
    var receipt_setting: List<ReceiptSetting>? = null,
    var note_show_enable: Boolean? = false,
    var note_content: String? = "",
)
