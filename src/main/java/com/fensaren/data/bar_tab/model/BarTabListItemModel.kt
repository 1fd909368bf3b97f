/*
 * Holds one bar tab entry as parsed by Gson: its amounts, customer, order, status and pre-auth
 * list. Every field may be null, and paid_status maps to paidStatus.
 */
package com.fensaren.data.bar_tab.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.order.model.detail_v2.PreAuthListItemModel

data class BarTabListItemModel(
    val amount: Long?,
    val auth_amount: Long?,
    val currency: String?,
    val customer_name: String?,
    val duration: Long?,
    val id: String?,
    val order_id: String?,
    val status: String?,
    val pre_auth_list: List<PreAuthListItemModel>?,
    @SerializedName("paid_status")
    val paidStatus: String?
)
