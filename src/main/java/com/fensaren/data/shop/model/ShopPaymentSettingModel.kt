/*
 * Bundles a shop's payment settings: a PhonePayChannelListModel channel list, rounding, currency
 * display, special discounts, and package fee, service fee, tax and tip settings, all read-only.
 */
package com.fensaren.data.shop.model

/**
 * Callers must pass the channel list, rounding and currency explicitly, though each may be null;
 * the remaining five fall back to null.
 */
data class ShopPaymentSettingModel(
    val pay_channel_list: List<PhonePayChannelListModel>?,            //支付渠道
    val rounding_setting: RoundingSettingModel?,              //抹零
    val currency_setting: CurrencySetting?,                             //货币显示设置
    val special_discount_setting_list: List<SpecialDiscountSettingModel>? = null,
    val package_fee: PackageFeeModel? = null,                                                            //打包费设置
    val service_fee: PaymentServiceFeeModel? = null,                             //服务费设置
    val tax_setting: TaxSettingModel? = null,                                     //税率
    val tips: TipsSetting? = null                                              //Tips
)
