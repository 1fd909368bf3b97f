/*
 * Wraps the shop list; items is nullable, so callers must handle its absence.
 */
package com.fensaren.data.shop.model

data class SupplierShopsModel(
    val items: List<SupplierShopsItemModel>?
)
