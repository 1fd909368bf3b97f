/*
 * Gathers payment configuration into one data class: fees, tax, discounts, rounding, currency,
 * channels and tips, with additional costs reusing the checkout AdditionalCost type.
 */
package com.fensaren.data.shop.model

import com.fensaren.data.checkout.model.AdditionalCost

/**
 * All fourteen properties are nullable with no defaults, so construction must pass every argument
 * and readers must null-check each.
 */
data class PaymentSetting(
     val additional_costs_list: List<AdditionalCost>?,
     val currency_setting: CurrencySetting?,
     val discount_option_list: List<DiscountOption>?,
     val dual_price: DualPrice?,
     val is_self_registered_merchant: Boolean?,
     val package_fee: PackageFee?,
     val pay_channel_list: List<PayChannel>?,
     val payment_method: List<String>?,
     val qr_code_channel_list: List<PayChannel>?,
     val rounding_setting: RoundingSetting?,
     val service_fee: ServiceFee?,
     val special_discount_setting_list: List<SpecialDiscountSetting>?,
     val tax_setting: TaxSetting?,
     val tips: PaymentSettingTips?,
)
