/*
 * Holds a nullable is_shop_table_code flag and a nullable list of order id strings.
 */
package com.fensaren.data.table.model

data class TableSimpleInfoModel(
    val is_shop_table_code:Boolean?,
    val order_ids:List<String>?
)
