package com.fensaren.data.shop.model

import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.google.gson.annotations.SerializedName

/**
 * 支付配置
 */

data class PaymentConfigurationModel(
    @SerializedName("additional_costs_list")
    val additionalCostsList: MutableList<AdditionalCostsListModel>? = mutableListOf(),
    val currency: String = "",
    @SerializedName("decimal_places")
    val decimalPlaces: Int = 0,
    @SerializedName("decimal_separator")
    val decimalSeparator: String = "",
    @SerializedName("pay_channel_list")
    val payChannelList: MutableList<PayChannelListModel> = mutableListOf(),
    @SerializedName("payment_method")
    val paymentMethod: List<String> = emptyList(),
    @SerializedName("qr_code_channel_list")
    val qrCodeChannelList: List<QRCodeChannelModel> = emptyList(),
    @SerializedName("rounding_setting")
    val roundingSetting: RoundingSetting = RoundingSetting(),

    //报扣
    val discount_option_list: List<DiscountOptionModel>? = null,

    //货币单位
    var currency_setting: CurrencySettingModel = CurrencySettingModel(),

    //有待确认
    val special_discount_setting_list: List<SpecialDiscountSettingModel>? = null,
    //打包费
    val package_fee: PackageFeeModel? = null,
    //服务费
    val service_fee: PaymentServiceFeeModel? = null,
    //税
    val tax_setting: TaxSettingModel? = null,
    //小费
    val tips: TipsSetting? = null,
    //双计价
    val dual_price :DualPriceModel? = null

)
