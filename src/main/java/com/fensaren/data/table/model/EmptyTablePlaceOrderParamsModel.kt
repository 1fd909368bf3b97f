/*
 * Holds what is needed to place an order on an empty table: the table number and id are required,
 * and the rest is optional.
 */
package com.fensaren.data.table.model

import com.fensaren.data.order.model.detail_v2.PreAuthListItemModel
import java.io.Serializable

/**
 * Only the two table fields are fixed; the nullable vars can be set after construction.
 */
data class EmptyTablePlaceOrderParamsModel(
    val tableNum: String,
    val tableId: String,
    var peopleDiningNumber: Int? = null,
    var barTabId: String? = null,
    var barTabName: String? = null,
    var barTabPreAuthAmount: Long? = null,
    var barTabStatus: String? = null,
    val pre_auth_list: List<PreAuthListItemModel>? = null
): Serializable
