/*
 * A page of call-service requests with their total, each request tied to a table.
 */
package com.fensaren.data.manage.model

data class CallServiceListModel(
    val items: List<CallServiceListItemModel> = emptyList(),
    val total: Int = 0
)

data class CallServiceListItemModel(
    val record_id: String = "",
    val shop_id: String = "",
    val table_id: String = "",
    val table_num: String = "",
    val request_option: String = "",
    val status: String = "",
    val create_at: Long = 0,
    val update_at: Long = 0,
    val handler_name: String = ""
)

/**
 * One request's detail has exactly the fields of a list row.
 */
typealias CallServiceDetailModel = CallServiceListItemModel
