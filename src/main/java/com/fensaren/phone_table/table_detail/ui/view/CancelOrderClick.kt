/*
 * Click handler for cancelling an order that checks the user's "cancel_order" permission first.
 * With permission, it either raises the split-checkout dialog or sets the pending dishes operation
 * to CancelOrder and opens the bottom sheet from a launched coroutine.
 */
package com.fensaren.phone_table.table_detail.ui.view

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_table.table_detail.ui.page.DishesOperation
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import util.BoolUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CancelOrderClick(
    private val viewModel: TableDetailViewModel,
    private val scope: CoroutineScope,
    private val operation: MutableState<DishesOperation>,
    private val sheetState: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        // A null user state or a null permission list counts as lacking the permission, because
        // only an exact true passes this check.
        if (viewModel.userState?.permissions?.contains("cancel_order") == true) {
            // A split-checkout order does not open the sheet here; ConfirmCancelClick repeats the
            // CancelOrder steps after closing that dialog.
            if (BoolUtils.isTrue(viewModel.tableDetailState.value?.flag?.is_split_checkout)) {
                viewModel.splitCheckoutDialogVisible.value = true
            } else {
                writeOperation(operation, DishesOperation.CancelOrder)
                // The operation is written before launching, and invoke returns without waiting
                // for the sheet to show.
                scope.launch {
                    BottomSheetHelper.show(sheetState)
                }
            }
        } else {
            // Without the permission, the insufficient-permission dialog shows instead.
            viewModel.permissionDeniedDialogVisible = true
        }
    }

}
