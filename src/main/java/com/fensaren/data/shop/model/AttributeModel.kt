/*
 * Pairs an attribute id and name with its list of values.
 */
package com.fensaren.data.shop.model

data class AttributeModel(
    val id: String,
    val name: String,
    val values: List<AttributeValuesModel>
)
