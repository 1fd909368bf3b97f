/*
 * One page of the merchant bill list as read by Gson: the full list length plus this page's items.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

data class ServerSettleRecordModel(
    @SerializedName("total")val total:Int, // 获取商家账单列表总长度
    @SerializedName("items")val items: List<TransactionItem>

)
