package com.fensaren.data.shop.model

/**
 * 钱箱设置
 *
 * @property pay_in_option_list 存金选项列表
 * @property pay_out_option_list 提金选项列表
 * @property shop_id 商户 id
 */
data class CashDrawerSetting(
    val pay_in_option_list: List<CashOperationOption>?,
    val pay_out_option_list: List<CashOperationOption>?,
    val shop_id: String?
)
