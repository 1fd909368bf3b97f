/*
 * Bundles order-placement parameters into one Serializable value, with every field defaulted so
 * callers pass only what applies.
 */
package com.fensaren.data.table.model

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.order.model.detail_v2.PreAuthListItemModel

import java.io.Serializable

/**
 * The order type, table and pre-auth fields are read-only, while diner count, bar tab and customer
 * fields stay reassignable after construction.
 */
data class EmptyPlaceOrderParamsModel(
    val isManualOrder: Boolean = false,
    val orderType: String? = null,
    val tableNum: String? = null,
    val tableId: String? = null,
    var peopleDiningNumber: Int? = null,
    var barTabId: String? = null,
    var barTabName: String? = null,
    var barTabPreAuthAmount: Long? = null,
    var barTabStatus: String? = null,
    var customerModel: CustomerModel? = null,
    val pre_auth_list: List<PreAuthListItemModel>? = null,
    val isGiftCard: Boolean = false, //是否为礼品卡下单
): Serializable
