/*
 * Groups receipt printing options: three lists of auto-print conditions, a currency symbol setting
 * and a quantity display string, where only the currency setting is declared non-null.
 */
package com.fensaren.data.shop.model

data class ReceiptPrintSetting(
    val auto_print_conditions: List<AutoPrintCondition>?,
    val label_auto_print_conditions: List<LabelAutoPrintCondition>?,
    val currency_symbol_print_setting : PrintCurrencySymbolSetting,
    val product_quantity_print_display: String?,
    val auto_print_conditions_v2: List<AutoPrintConditionV2>?,
)
