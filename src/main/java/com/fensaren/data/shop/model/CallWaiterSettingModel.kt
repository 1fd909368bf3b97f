package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

/**
 * 呼叫服务员设置
 * @param shopId 商户 id
 * @param requestOptionList 呼叫原因
 * @param status 状态
 * @param createAt 创建时间
 * @param updateAt 更新时间
 */
data class CallWaiterSettingModel(
    @SerializedName("request_option_list")
    val requestOptionList: List<String>,
    @SerializedName("shop_id")
    val shopId: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("create_at")
    val createAt: Long,
    @SerializedName("update_at")
    val updateAt: Long,
)
