/*
 * Pairs a page type string with one required gift card info.
 */
package com.fensaren.data.table.model

import java.io.Serializable

data class GiftCardResultModel(
    var giftCardPageType:String,
    var giftCardInfoModel:GiftCardInfoModel,
): Serializable
