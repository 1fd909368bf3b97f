/*
 * Renders one row of the place-order dish list. It casts the entry at the given index to a dish
 * and draws it with DishItem, using the view model's seat mode, selected seat and selected dishes.
 * Opening the action sheet records the dish in the view model before calling selectDishes. Dish
 * operations go to operateDishes with the currently selected seat.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

/**
 * PlaceOrderMenu 中 `LazyListScope.items` 的 item 内容：按下标取出菜品并显示 DishItem。
 */
class PlaceOrderItemContent(
    private val items: List<Any?>,
    private val viewModel: PlaceOrderViewModel,
    private val selectDishes: () -> Unit
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // Every entry must be a DishesModel; null or any other type makes this cast throw.
        val dishesModel = items[index] as DishesModel
        DishItem(
            orderBySeat = viewModel.orderBySeat.value,
            selectedSeatNumber = viewModel.selectedSeatNumber.value,
            dish = dishesModel,
            selectedDishes = viewModel.selectedDishes,
            showActionSheet = { dish ->
                viewModel.selectDish(dish)
                selectDishes()
            },
            onOperateDishes = { operateType, dishesModel ->
                viewModel.operateDishes(
                    operateType,
                    dish = dishesModel,
                    selectedSeatNumber = viewModel.selectedSeatNumber.value
                )
            })
    }
}
