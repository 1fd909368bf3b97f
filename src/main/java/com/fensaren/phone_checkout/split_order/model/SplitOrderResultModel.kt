package com.fensaren.phone_checkout.split_order.model

import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import java.io.Serializable

/**
 * What the split-order screen hands back to checkout: the dishes and additional costs chosen for
 * this split, and its package fee.
 */
data class SplitOrderResultModel(
    val split_dishes: List<CheckoutSplitDishesModel> = emptyList(),
    val split_additional_costs: List<CheckoutSplitAdditionalCostModel> = emptyList(),
    val packageFee: Long = 0L,
) : Serializable
