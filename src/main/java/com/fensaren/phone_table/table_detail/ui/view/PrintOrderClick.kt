/*
 * Opens the bottom sheet for printing the order: it sets the pending dishes operation to
 * PrintOrder, then shows the sheet in a launched coroutine.
 */
package com.fensaren.phone_table.table_detail.ui.view

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_table.table_detail.ui.page.DishesOperation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PrintOrderClick(
    private val scope: CoroutineScope,
    private val operation: MutableState<DishesOperation>,
    private val sheetState: ModalBottomSheetState): () -> Unit {
    override fun invoke() {
        // Unlike cancelling, no permission or split-checkout check comes before this.
        writeOperation(operation, DishesOperation.PrintOrder)
        scope.launch {
            BottomSheetHelper.show(sheetState)
        }
    }

}
