package com.fensaren.data.shop.model

/**
 * 呼叫服务员设置
 *
 * @property request_option_list 呼叫原因
 * @property shop_id 商户 id
 * @property status 状态
 */
data class CallWaiterSetting(
    val request_option_list: List<String>?,
    val shop_id: String?,
    val status: String?
)
