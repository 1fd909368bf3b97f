/*
 * Empties inputText and then calls refreshDishTotal with the shared dish state, leaving dialogText
 * untouched; OnClearClick does the same for dialogText.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

class OnNoteClearClick(
    private val inputText: MutableState<String>,
    private val dish: DishesModel,
    private val viewModel: PlaceOrderViewModel,
    private val sku: SkuModel,
    private val extraMap: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    private val otherExtraMap: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    private val dialogText: MutableState<String>,
    private val totalState: MutableState<Long>
) : Function0<Unit> {
    override fun invoke() {
        // Reset first because refreshDishTotal receives this same state object and would otherwise
        // read the old amount.
        inputText.value = ""
        refreshDishTotal(dish, viewModel, sku, extraMap, otherExtraMap, inputText, dialogText, totalState)
    }
}
