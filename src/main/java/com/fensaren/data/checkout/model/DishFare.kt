package com.fensaren.data.checkout.model

import java.io.Serializable
import com.fensaren.data.order.model.detail_v2.TaxModel

/**
 * The fare of one dish line. item_sale_price is the unit price, weight_sale_price the price per
 * weight unit of a weighed dish, sub_total the line total; the tax is in tax, or by name in taxes.
 */
data class DishFare(
    var sale_price: Long? = null,
    var item_sale_price: Long? = null,
    var weight_sale_price: Long? = null,
    var item_price_tax: Long? = null,
    var sub_total: Long = 0,
    var special_discount_total: Long = 0,
    var receivable_total: Long? = null,
    var tax: TaxModel? = null,
    var taxes: List<TaxesModel>? = null,
    var type: String? = null,
    var item_price_pre_tax_hp: String? = null,
    var dual_price_list: List<DishFare>? = null
) : Serializable
