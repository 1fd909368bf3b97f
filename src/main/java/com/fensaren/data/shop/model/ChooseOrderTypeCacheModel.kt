/*
 * Mutable record of an expanded flag plus order type and platform strings.
 */
package com.fensaren.data.shop.model

data class ChooseOrderTypeCacheModel(
    var isExpanded: Boolean,
    var orderType: String,
    var platform: String
)
