/*
 * Handles the append key: it rewrites dialogText with KeypadInput.append, hands all shared dish
 * state to refreshDishTotal, then sets showFlag. dialogText and inputText share a type, so call
 * sites must follow this constructor's order.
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

class OnAppendClick(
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
        // Written before the refresh, which receives this same dialogText state and so reads the
        // new text.
        dialogText.value = KeypadInput.append(dialogText.value)
        refreshDishTotal(dish, viewModel, sku, extraMap, otherExtraMap, inputText, dialogText, totalState)
        showFlag.value = true
    }
}
