/*
 * Empties dialogText, hands the shared dish state to refreshDishTotal and sets showFlag, like the
 * append callback but with the text reset instead of extended.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

class OnClearClick(
    private val dialogText: MutableState<String>,
    private val dish: DishesModel,
    private val viewModel: PlaceOrderViewModel,
    private val sku: SkuModel,
    private val extraMap: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    private val otherExtraMap: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    private val inputText: MutableState<String>,
    private val totalState: MutableState<Long>,
    private val showFlag: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // Cleared before the refresh so refreshDishTotal reads an empty dialogText rather than the
        // old one.
        dialogText.value = ""
        refreshDishTotal(dish, viewModel, sku, extraMap, otherExtraMap, inputText, dialogText, totalState)
        // Set to true even though the text is now empty.
        showFlag.value = true
    }
}
