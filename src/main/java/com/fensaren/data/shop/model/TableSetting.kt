/*
 * Holds two nullable table options, the second nesting a TemporaryTableCode value.
 */
package com.fensaren.data.shop.model

data class TableSetting(
    val table_qr_code: Boolean?,
    val temporary_table_code: TemporaryTableCode?
)
