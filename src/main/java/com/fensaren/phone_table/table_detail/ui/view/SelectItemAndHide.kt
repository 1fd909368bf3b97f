/*
 * Callback for a picked Int: the view model's diner-count change receives it first, then the sheet
 * hide is launched.
 */
package com.fensaren.phone_table.table_detail.ui.view

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SelectItemAndHide(
    private val viewModel: TableDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        // This update runs synchronously, before the hide is even queued.
        viewModel.changePeopleDiningNumber(value)
        scope.launch { sheetState.hide() }
    }
}
