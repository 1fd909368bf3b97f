/*
 * Groups two nullable tax flags with a nullable list of TaxInfo entries.
 */
package com.fensaren.data.shop.model

data class TaxSetting(
    val is_dishes_inclusive_tax: Boolean?,
    val is_tax_discounted: Boolean?,
    val taxes: List<TaxInfo>?
)
