/*
 * Function object that returns null for every dish, whatever its contents.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.DishesModel

private object DishesDefaultKey : (DishesModel) -> Any? by { null }
