/*
 * Handles a tap on a dish in a sub order: it switches to the choose-operation mode, records the
 * sub order id and dish in the view model, then hides the sheet.
 */
package com.fensaren.phone_table.table_detail.ui.view

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_table.table_detail.ui.page.DishesOperation
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DishSelected(
    private val viewModel: TableDetailViewModel,
    private val scope: CoroutineScope,
    private val operation: MutableState<DishesOperation>,
    private val sheetState: ModalBottomSheetState,
) : (String, DishItem) -> Unit {

    override fun invoke(subOrderId: String, dish: DishItem) {
        operation.value = DishesOperation.ChooseOperation
        viewModel.selectDish(subOrderId, dish)
        // The hide is launched last and not awaited, so the mode and selection are already set
        // when the sheet starts closing.
        scope.launch { BottomSheetHelper.hide(sheetState) }
    }
}
