/*
 * Carries the inputs a gift card page needs as one serializable value.
 */
package com.fensaren.data.table.model

import java.io.Serializable

/**
 * Only giftCardPageType lacks a default, and mixed payment starts allowed.
 */
data class GiftCardRequestModel(
    var giftCardPageType:String,
    var isAllowMixPayment:Boolean = true,
    var checkoutAmount:Long? = null,
    var shopCartCardNumbers:List<String> = emptyList(),
    var giftCardInfoModels:List<GiftCardInfoModel>? = null,
    var orderId: String? = null,
) : Serializable
