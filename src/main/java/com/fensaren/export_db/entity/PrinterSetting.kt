package com.fensaren.export_db.entity

/**
 * The printer's print_setting column, stored as JSON: which receipts it prints, and how many copies.
 */
data class PrinterSetting(
    var kitchen_setting_list: List<KitchenSetting>? = null,
    var order_setting_list: List<OrderSetting>? = null,
)
