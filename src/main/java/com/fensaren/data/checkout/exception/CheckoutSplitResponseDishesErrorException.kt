package com.fensaren.data.checkout.exception

import com.fensaren.data.checkout.model.ErrorDishesItemsModel

/**
 * Keeps the dish items the backend rejected, so callers can tell which dishes failed.
 */
class CheckoutSplitResponseDishesErrorException(errorDishes: List<ErrorDishesItemsModel>?) : RuntimeException() {
    val errorDishesItems: List<ErrorDishesItemsModel>? = errorDishes
}
