/*
 * Renders one row of the dish list as a composable. It picks the dish at the given index and
 * passes it to DishItem, together with the seat-order flag, the seat number, the shared selection
 * map and both callbacks.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.data.dish.model.DishesModel

private class DishesItemContent(
    private val items: List<DishesModel>,
    private val isOpenSeatOrder: Boolean,
    private val seatNumber: Int?,
    private val selectedDishes: SnapshotStateMap<DishesModel, Int>,
    private val chooseDishes: (DishesModel) -> Unit,
    private val operateDishes: (DishesModel, DishesOperateType) -> Unit
) {
    @Composable
    operator fun invoke(
        @Suppress(
            "UNUSED_PARAMETER"
        )
        itemsIndexed: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws IndexOutOfBoundsException.
        val dish = items[index]
        DishItem(
            isOpenSeatOrder = isOpenSeatOrder,
            seatNumber = seatNumber,
            dish = dish,
            selectedDishes = selectedDishes,
            chooseDishes = chooseDishes,
            operateDishes = operateDishes
        )
    }
}
