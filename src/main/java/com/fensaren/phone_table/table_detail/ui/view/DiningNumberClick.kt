/*
 * Switches the dishes operation to the diner-count mode and hides the bottom sheet through
 * BottomSheetHelper.
 */
package com.fensaren.phone_table.table_detail.ui.view

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_table.table_detail.ui.page.DishesOperation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DiningNumberClick(
    private val scope: CoroutineScope,
    private val operation: MutableState<DishesOperation>,
    private val sheetState: ModalBottomSheetState,
) : () -> Unit {

    override fun invoke() {
        // Set before the hide is launched, so composables reading this state get the new mode
        // while the sheet is still closing.
        operation.value = DishesOperation.PeopleDiningNumber
        scope.launch {
            BottomSheetHelper.hide(sheetState)
        }
    }
}
