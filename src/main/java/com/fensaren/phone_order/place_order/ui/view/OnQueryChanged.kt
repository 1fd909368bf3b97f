/*
 * Takes one keypad key for the dialog text: KeypadInput.add merges it into dialogText,
 * refreshDishTotal runs on the updated shared state, and showFlag is raised only for non-empty
 * keys.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import keypad.KeypadInput

class OnQueryChanged(
    private val dialogText: MutableState<String>,
    private val dish: DishesModel,
    private val viewModel: PlaceOrderViewModel,
    private val sku: SkuModel,
    private val extraMap: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    private val otherExtraMap: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    private val inputText: MutableState<String>,
    private val totalState: MutableState<Long>,
    private val showFlag: MutableState<Boolean>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        dialogText.value = KeypadInput.add(dialogText.value, it)
        refreshDishTotal(dish, viewModel, sku, extraMap, otherExtraMap, inputText, dialogText, totalState)
        // An empty key still passes through add and the refresh but leaves showFlag as it was, so
        // passing "" never sets the flag here.
        if (it.isNotEmpty()) {
            showFlag.value = true
        }
    }
}
