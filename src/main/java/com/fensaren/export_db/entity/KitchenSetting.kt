package com.fensaren.export_db.entity

/**
 * A kitchen printer's receipts, the note printed on its tickets, and the products it prints (spu_list, category_list; null for all).
 */
data class KitchenSetting(
    var receipt_setting: List<ReceiptSetting>? = null,
    var note_show_enable: Boolean? = false,
    var note_content: String? = "",
    var spu_list: List<String>? = null,
    var category_list: List<String>? = null,
)
