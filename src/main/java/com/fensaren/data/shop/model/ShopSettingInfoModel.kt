package com.fensaren.data.shop.model

/**
 * The shop's service setting; service_method is "eat_first_pay_later" or "pay_first_eat_later".
 */
data class ShopSettingInfoModel(
    val service_method: String? = null
)
