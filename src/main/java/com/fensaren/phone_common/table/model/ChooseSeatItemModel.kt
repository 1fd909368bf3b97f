package com.fensaren.phone_common.table.model

import com.fensaren.data.order.model.detail.DishItem
import java.io.Serializable

/** One seat of a table for the seat picker: its number, its dishes and how many items they add up to. */
data class ChooseSeatItemModel(
    val seatNumber: Int,
    val dishes: ArrayList<DishItem>? = null,
    val orderId: String = "",
    val dishQuantity: Int = 0,
) : Serializable
