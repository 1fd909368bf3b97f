/*
 * Models one checkout dish line as a data class holding its fare, quantity, options, specs,
 * discounts, seat and optional gift card.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.table.model.GiftCardInfoModel

/**
 * sub_order_id, weight and weight_unit have no defaults, so every constructor call must pass them,
 * even as null; the nullable flags keep unset apart from false.
 */
data class DishesItem(
    var extra_option_list: List<ExtraNeedingItem>? = null,
    var extra_needing_list: List<ExtraNeedingItem>? = null,
    var fare: DishFare = DishFare(),
    var id: String = "",
    var item_id: String? = "",
    // 含税
    val is_inclusive_tax:  Boolean? = null,
    val is_takeaway: Boolean? = null,
    val is_tax_free: Boolean? = null,
    val is_open_price: Boolean? = null,
    val is_weight_dishes: Boolean? = null,
    var name: String = "",
    var quantity: Int = 0,
    var remark: String? = null,
    var seat_number: String? = null,
    val share_quantity: ShareQuantity? = null,
    var spec_list: List<SpecList> = emptyList(),
    var special_discount: AdditionalCostsList? = null,
    var sub_order_id: String?,
    var weight: Double?,
    var weight_unit: String?,
    var gift_card_info: GiftCardInfoModel? = null

)
