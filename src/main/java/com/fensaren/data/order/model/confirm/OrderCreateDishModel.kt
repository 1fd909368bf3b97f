/*
 * Carries one dish line for an order: identifiers, quantity, and optional open-price, seat,
 * takeaway and gift card details.
 */
package com.fensaren.data.order.model.confirm

import com.fensaren.data.table.model.GiftCardInfoModel

/**
 * The open-price fields are mutable and have defaults, so they can be set after construction;
 * remark starts as an empty string, not null.
 */
data class OrderCreateDishModel(
    val extra_needing_list: List<ExtraParamsModel>,
    val extra_option_list: List<ExtraParamsModel>,
    val spu_id: String, //菜品的spu_id 必传
    val sku_id: String,
    val quantity: Int, //菜品的数量 必传
    val item_id: String,
    var is_open_price: Boolean = false,//是否是开放定价菜
    var open_price: Long? = null,//开放定价菜的价格

    var remark: String? = "",//开放定价菜的 备注
    var weight: Double? = null,//开放定价菜的 重量

    var seat_number: String? = null,//座位号
    var is_takeaway: Boolean = false,//是不是外卖
    val gift_card_info: GiftCardInfoModel? = null
) { }
