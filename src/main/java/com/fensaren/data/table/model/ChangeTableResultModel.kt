/*
 * Wraps one nullable target_table_order_id string as a change-table result.
 */
package com.fensaren.data.table.model

data class ChangeTableResultModel(
    val target_table_order_id: String?
)
