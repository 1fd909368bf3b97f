/*
 * Confirms the dish: addDishToOrder receives the dish, the onConfirm callback and all shared
 * selection state, and refreshDishTotal then runs on the same state. onConfirm is only handed on
 * here, not called directly, and showFlag is not touched.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

class OnConfirmClick(
    private val dish: DishesModel,
    private val onConfirm: Function0<Unit>,
    private val viewModel: PlaceOrderViewModel,
    private val sku: SkuModel,
    private val extraMap: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    private val otherExtraMap: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    private val inputText: MutableState<String>,
    private val dialogText: MutableState<String>,
    private val totalState: MutableState<Long>
) : Function0<Unit> {
    override fun invoke() {
        addDishToOrder(dish, onConfirm, viewModel, sku, extraMap, otherExtraMap, inputText, dialogText)
        // Runs after addDishToOrder so it reads whatever the shared states hold once that call
        // returns.
        refreshDishTotal(dish, viewModel, sku, extraMap, otherExtraMap, inputText, dialogText, totalState)
    }
}
