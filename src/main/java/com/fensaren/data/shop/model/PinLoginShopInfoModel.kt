/*
 * Holds a shop's id and name, with a mutable enable flag.
 */
package com.fensaren.data.shop.model

data class PinLoginShopInfoModel(
        val shopId: String,
        val shopName: String,
        var enable: Boolean
)
