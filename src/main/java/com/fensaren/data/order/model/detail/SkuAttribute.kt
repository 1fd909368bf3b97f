/*
 * An attribute of a SKU by id and name, both nullable.
 */
package com.fensaren.data.order.model.detail

data class SkuAttribute(val id: String? = null, val name: String? = null)
