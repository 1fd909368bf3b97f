/*
 * Same shape as TaxSetting, but the list holds PaymentTaxModel instead of TaxInfo.
 */
package com.fensaren.data.shop.model

data class TaxSettingModel(
    val is_dishes_inclusive_tax: Boolean?,
    val is_tax_discounted: Boolean?,
    val taxes: List<PaymentTaxModel>?
)
