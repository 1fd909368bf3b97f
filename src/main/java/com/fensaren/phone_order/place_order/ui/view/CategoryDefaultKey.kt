/*
 * Function object that returns null for every category, whatever its contents.
 */
package com.fensaren.phone_order.place_order.ui.view

import com.fensaren.data.dish.model.DishesCategory

private object CategoryDefaultKey : (DishesCategory) -> Any? by { null }
