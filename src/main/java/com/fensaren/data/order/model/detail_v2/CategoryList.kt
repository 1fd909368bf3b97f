package com.fensaren.data.order.model.detail_v2

/**
 * A category the dish belongs to.
 */
data class CategoryList(
    var id: String = "",
    var name: String = ""
)
