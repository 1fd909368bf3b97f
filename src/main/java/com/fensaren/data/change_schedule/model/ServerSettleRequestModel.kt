/*
 * Paging request by shop, platform and optional device id; the defaults ask for page 1 with 20
 * entries.
 */
package com.fensaren.data.change_schedule.model

data class ServerSettleRequestModel(
    var shopId: String = "",  //门店id
    var platform: String = "",
    var deviceId:String?=null,
    var pageNum: Int = 1,  //	页码
    var pageSize: Int = 20 //单页数据量
)
