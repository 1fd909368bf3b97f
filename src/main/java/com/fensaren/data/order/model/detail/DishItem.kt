package com.fensaren.data.order.model.detail

import java.io.Serializable
import com.fensaren.data.checkout.model.DishFare
import com.fensaren.data.checkout.model.Spec
import com.fensaren.data.order.model.detail_v2.ExtraNeeding
import com.fensaren.data.order.model.detail_v2.ExtraOptions

/**
 * A dish line of a sub-order. status is "normal", "cancelled", "food_back" and the like;
 * sub_order_id is filled in locally from the sub-order that holds the dish.
 */
data class DishItem(
    var id: String? = null,
    var name: String? = null,
    var spu_id: String? = null,
    var spu_name: String? = null,
    var quantity: Int? = null,
    var status: String? = null,
    var spec_type: String? = null,
    var spec: Spec? = null,
    var is_open_price: Boolean? = null,
    var is_weight_dishes: Boolean? = null,
    var weight: Double? = null,
    var weight_unit: String? = null,
    var seat_number: String? = null,
    var remark: String? = null,
    var fare: DishFare? = null,
    var extra_option_list: List<ExtraOptions>? = null,
    var extra_needing_list: List<ExtraNeeding>? = null,
    var sub_order_id: String? = null,
    var is_inclusive_tax: Boolean? = null,
    var is_tax_free: Boolean? = null,
) : Serializable
