/*
 * Takes one keypad key for the note amount: KeypadInput.addAmount combines the current inputText
 * with the key, using MoneyFormatter's default decimal places, and the result replaces inputText
 * before refreshDishTotal runs on the shared state.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import app.format.MoneyFormatter
import keypad.KeypadInput

class OnNoteChanged(
    private val inputText: MutableState<String>,
    private val dish: DishesModel,
    private val viewModel: PlaceOrderViewModel,
    private val sku: SkuModel,
    private val extraMap: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    private val otherExtraMap: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    private val dialogText: MutableState<String>,
    private val totalState: MutableState<Long>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // The decimal places are read from the shared formatter instance on each key press, so a
        // change there applies to the next key.
        val number = KeypadInput.addAmount(inputText.value, it, MoneyFormatter.instance.defaultDecimalPlaces)
        inputText.value = number
        refreshDishTotal(dish, viewModel, sku, extraMap, otherExtraMap, inputText, dialogText, totalState)
    }
}
