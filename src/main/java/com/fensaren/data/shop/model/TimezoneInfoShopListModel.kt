/*
 * Wraps a nullable, mutable list of per-shop timezone entries, so callers must null-check it
 * before iterating.
 */
package com.fensaren.data.shop.model

data class TimezoneInfoShopListModel (
    val items: MutableList<TimezoneInfoShopListItemModel>?
)
