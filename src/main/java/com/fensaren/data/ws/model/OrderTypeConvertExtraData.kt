/*
 * Pairs source and target values of an order-type change, such as type, table number, pick-up code
 * and bar tab name, with operator and time; every field defaults empty.
 */
package com.fensaren.data.ws.model

data class OrderTypeConvertExtraData(
    val operator: String = "",
    val operate_at: String = "",
    val source_type: String = "",
    val target_type: String = "",
    val source_table_num: String = "",
    val target_table_num: String = "",
    val source_pick_up_code: String = "",
    val target_pick_up_code: String = "",
    val source_bar_tab_name: String = "",
    val target_bar_tab_name: String = "",
)
