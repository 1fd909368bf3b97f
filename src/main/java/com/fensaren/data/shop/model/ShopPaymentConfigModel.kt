/*
 * Bundles a shop's payment configuration: pay channels, rounding, currency display, discount
 * options, and package fee, service fee, tax and tip settings, all read-only.
 */
package com.fensaren.data.shop.model

/**
 * The first three properties have no defaults and must be passed, even as null; the other five
 * default to null.
 */
data class ShopPaymentConfigModel(
    val pay_channel_list: List<PayChannelList>?,              //支付渠道
    val rounding_setting: MRoundingSetting?,               //抹零
    val currency_setting: CurrencySetting?,                             //货币显示设置
    val discount_option_list: List<DiscountOptionModel>? = null,      //折扣选项列表
    val package_fee: PackageFeeModel? = null,                                     //打包费设置
    val service_fee: PaymentServiceFeeModel? = null,                             //服务费设置
    val tax_setting: TaxSettingModel? = null,                                     //税率
    val tips: TipsSetting? = null                                              //Tips
)
