/*
 * Gate for returning food: with the cancel_product permission it sets ReturnFood as the operation,
 * and otherwise it shows the permission-denied dialog.
 */
package com.fensaren.phone_table.table_detail.ui.view

import androidx.compose.runtime.MutableState
import com.fensaren.phone_table.table_detail.ui.page.DishesOperation
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel

private class CheckCancelPermission(
    private val viewModel: TableDetailViewModel,
    private val operationState: MutableState<DishesOperation?>,
) : () -> Unit {
    override fun invoke() {
        // A null user state or permission list is not equal to true, so it counts as denied.
        if (viewModel.userState?.permissions?.contains("cancel_product") == true) {
            operationState.value = DishesOperation.ReturnFood
        } else {
            viewModel.permissionDeniedDialogVisible = true
        }
    }
}
