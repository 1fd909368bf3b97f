/*
 * Quantity and amount per order source; quantity defaults to 0, amount to null.
 */
package com.fensaren.data.report.model

data class OrderSourceModel(val source: String? = null, val quantity: Long = 0, val amount: Long? = null)
