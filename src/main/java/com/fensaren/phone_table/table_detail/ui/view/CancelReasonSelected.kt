/*
 * Handles a chosen cancel reason by hiding the bottom sheet and forwarding the index and both
 * reasons to returnDishes.
 */
package com.fensaren.phone_table.table_detail.ui.view

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CancelReasonSelected(
    private val scope: CoroutineScope,
    private val model: TableDetailViewModel,
    private val state: ModalBottomSheetState,
) : (Int, String, String) -> Unit {

    override fun invoke(index: Int, reason: String, reasonOther: String) {
        // launch does not wait for the hide, so returnDishes runs while the sheet may still be
        // closing.
        scope.launch {
            state.hide()
        }
        model.returnDishes(index, reason, reasonOther)
    }
}
