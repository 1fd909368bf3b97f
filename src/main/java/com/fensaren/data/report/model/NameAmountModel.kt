/*
 * A name, amount and quantity; the defaults are empty and zero, never null.
 */
package com.fensaren.data.report.model

data class NameAmountModel(val name: String = "", val amount: Long = 0, val quantity: Long = 0)
