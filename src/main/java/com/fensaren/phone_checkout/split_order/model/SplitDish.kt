package com.fensaren.phone_checkout.split_order.model

import androidx.compose.runtime.MutableState
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.data.order.model.detail_v2.ExtraNeeding
import com.fensaren.data.order.model.detail_v2.ExtraOptions

/**
 * A dish the split-order screen offers: the subtotal, quantity and selection the split takes of it,
 * and the dish line it comes from (quantity at most totalQuantity).
 */
data class SplitDish(
    val subtotal: MutableState<Long>,
    val quantity: MutableState<Int>,
    val isSelected: MutableState<Boolean>,
    val dish_id: String,
    val dish_name: String,
    val specTexts: List<String>,
    val totalQuantity: Int,
    val dish_price: Long,
    val sub_order_id: String,
    val spec_name: String?,
    val extra_needing_list: List<ExtraNeeding>?,
    val extra_option_list: List<ExtraOptions>?,
    val dishesItem: DishItem?,
)
