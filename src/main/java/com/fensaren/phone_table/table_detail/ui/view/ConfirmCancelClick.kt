/*
 * Confirms a cancel from the split-checkout dialog: it hides that dialog, sets the pending
 * operation to CancelOrder and opens the bottom sheet. These are the same steps CancelOrderClick
 * takes when there is no split checkout.
 */
package com.fensaren.phone_table.table_detail.ui.view

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_table.table_detail.ui.page.DishesOperation
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ConfirmCancelClick(
    private val viewModel: TableDetailViewModel,
    private val scope: CoroutineScope,
    private val operation: MutableState<DishesOperation>,
    private val sheetState: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        viewModel.splitCheckoutDialogVisible.value = false
        // This is set before the launch, so CancelOrder is already in place when the sheet opens.
        writeOperation(operation, DishesOperation.CancelOrder)
        scope.launch {
            BottomSheetHelper.show(state = sheetState)
        }
    }
}
