/*
 * Closes the sheet and cancels the order with the chosen reason type and message; the middle
 * argument is ignored.
 */
package com.fensaren.phone_table.table_detail.ui.view

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class CancelReasonSubmit(
    private val scope: CoroutineScope,
    private val viewModel: TableDetailViewModel,
    private val sheetState: ModalBottomSheetState,
) : (String, String, String) -> Unit {
    override fun invoke(selectedReasonType: String, unused: String, selectedReasonMessage: String) {
        scope.launch { sheetState.hide() }
        // The hide is only launched, so this call runs at once without waiting for the sheet to
        // close.
        viewModel.orderCancel(selectedReasonType, selectedReasonMessage)
    }
}
