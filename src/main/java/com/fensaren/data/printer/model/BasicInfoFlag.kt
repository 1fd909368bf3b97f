/*
 * Holds one include_ flag string per setting, each defaulting to empty; the inherited BaseFlag
 * helpers can interpret any of them, accepting "on", "off" and the read_only forms.
 */
package com.fensaren.data.printer.model

data class BasicInfoFlag(
    var include_meal_number: String = "",
    var include_note: String = "",
    var include_order_platform: String = "",
    var include_order_type: String = "",
    var include_schedule: String = "",
    var include_table: String = "",
    var include_tableware_requirement: String = "",
    var include_address: String = "",
    var include_contactless: String = "",
    var include_customer_info: String = "" ,
    var include_delivery_method: String = ""
) : BaseFlag()
