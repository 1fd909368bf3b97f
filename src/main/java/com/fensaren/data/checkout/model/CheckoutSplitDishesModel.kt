/*
 * Models a dish line in a split checkout, with sub-dishes of the same type nested in sub_items.
 * getBeforeTax subtracts item_price_tax from dishesItem's item_sale_price only when
 * is_inclusive_tax is true. For example, a price of 1100 with a tax of 100 gives 1000 if the price
 * includes tax and 1100 if it does not. A missing dishesItem gives 0.
 */
package com.fensaren.data.checkout.model

import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail_v2.ExtraNeeding
import com.fensaren.data.order.model.detail_v2.ExtraOptions

/**
 * quantity, special_discount, uid and sub_items are var, so they can be changed after the line is
 * built.
 */
data class CheckoutSplitDishesModel(
    val sub_order_id: String? = null,
    val id: String? = null,
    var quantity: Int = 1,
    val spu_name: String = "",
    val spu_sale_price: Long = 0,
    val spec_name: String = "",
    val extra_needing_list: List<ExtraNeeding>? = null,
    val extra_option_list: List<ExtraOptions>? = null,
    val tax: Long? = null,
    val dishesItem: DishItem? = null,
    var special_discount: SpecialDiscountModel? = null,
    val dish_order_discount: Long? = null,
    val isFeeV2: Boolean = false,
    val dualPriceEnable: Boolean = false,
    var uid: String = "",
    var sub_items: MutableList<CheckoutSplitDishesModel>? = null,
)

/**
 * The dish's unit price before tax: the sale price, less its tax when the price includes tax.
 */
fun CheckoutSplitDishesModel.getBeforeTax(): Long =
    (dishesItem?.fare?.item_sale_price ?: 0L) - if (dishesItem?.is_inclusive_tax == true) dishesItem.fare?.item_price_tax ?: 0L else 0L
