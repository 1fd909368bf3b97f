package com.fensaren.phone_common.order.model

import java.io.Serializable

/** One cart line handed from the menu to the order confirmation. */
data class ShoppingCarDishes(
    val id: String,
    val dishes: CarDishes,
    val quantity: Int,
    val price: Long,
    val selectedSku: SelectedSku?,
    val selectedOptions: Map<String, List<SelectedExtra>>?,
    val selectedNeeds: Map<String, List<SelectedExtra>>?,
    val seatNumber: Int?,
) : Serializable

/** The dish of a cart line. */
data class CarDishes(
    val id: String,
    val name: String,
    val skuId: String,
    val is_open_price: Boolean,
    val open_price: Long?,
    val is_weight_dishes: Boolean,
    val weight: Double?,
    val weight_unit: String?,
) : Serializable

/** The spec chosen for a cart line. */
data class SelectedSku(val id: String, val name: String, val salePrice: Long) : Serializable

/** An option or need chosen for a cart line. */
data class SelectedExtra(val id: String, val name: String, val price: Long) : Serializable
