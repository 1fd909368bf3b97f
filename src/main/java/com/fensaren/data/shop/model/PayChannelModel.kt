package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

/**
 * 支付渠道model
 */
data class PayChannelModel(
    //所有支付渠道
    @SerializedName("pay_channel_list")
    val payChannelList: List<PayChannelItemModel> = mutableListOf(),
    //在线支付渠道
    @SerializedName("online_pay_channel_list")
    val onlinePayChannelList: List<PayChannelItemModel> = mutableListOf()
)
