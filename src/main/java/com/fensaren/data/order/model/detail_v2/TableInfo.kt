package com.fensaren.data.order.model.detail_v2

/**
 * The table an order sits at.
 */
data class TableInfo(
    val table_id: String? = null,
    val table_num: String? = null,
    val status: String? = null,
    val number_of_diners: Int? = null,
    val employee_name: String? = null
)
