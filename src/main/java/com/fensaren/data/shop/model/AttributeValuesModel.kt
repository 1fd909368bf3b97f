/*
 * One attribute value with its id, text and optional image list.
 */
package com.fensaren.data.shop.model

data class AttributeValuesModel(
    val id: String,
    val value: String,
    val imgs: List<String>?
)
