/*
 * Closes the panel by setting openFlag to false, then calls refreshDishTotal with the shared dish
 * state, so each dismissal through this callback also runs that refresh.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.fensaren.data.dish.model.DishesModel
import com.fensaren.data.dish.model.ExtraValue
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

class OnDismissPanel(
    private val openFlag: MutableState<Boolean>,
    private val dish: DishesModel,
    private val viewModel: PlaceOrderViewModel,
    private val sku: SkuModel,
    private val extraMap: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    private val otherExtraMap: SnapshotStateMap<String, SnapshotStateList<ExtraValue>>,
    private val inputText: MutableState<String>,
    private val dialogText: MutableState<String>,
    private val totalState: MutableState<Long>
) : Function0<Unit> {
    override fun invoke() {
        openFlag.value = false
        // openFlag is not among the arguments, so this refresh does not depend on the flag being
        // cleared first.
        refreshDishTotal(dish, viewModel, sku, extraMap, otherExtraMap, inputText, dialogText, totalState)
    }
}
