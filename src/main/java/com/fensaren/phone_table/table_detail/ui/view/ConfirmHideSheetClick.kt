/*
 * Prints the bill and then starts hiding the bottom sheet in the given scope.
 */
package com.fensaren.phone_table.table_detail.ui.view

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ConfirmHideSheetClick(
    private val model: TableDetailViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : () -> Unit {

    override fun invoke() {
        // printBill runs before the hide is launched, so a cancelled hide never skips printing.
        model.printBill()
        scope.launch {
            state.hide()
        }
    }
}
