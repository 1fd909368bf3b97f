package com.fensaren.phone_order.place_order.model

import androidx.compose.runtime.MutableState
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.export_db.entity.SkuModel

/**
 * One line of the cart: a dish with the spec, options and needs chosen for it, its unit price and
 * quantity (both observed by the page), and the open price, weight and seat it was ordered with.
 */
data class SelectedDishes(
    val id: String,
    val dish: DishesModel,
    val selectedSku: SkuModel?,
    val selectedOptions: Map<String, List<ExtraValue>>?,
    val selectedNeeds: Map<String, List<ExtraValue>>?,
    val price: MutableState<Long>,
    val quantity: MutableState<Int>,
    var openPrice: Long?,
    val weight: Double?,
    val seatNumber: Int?,
)
