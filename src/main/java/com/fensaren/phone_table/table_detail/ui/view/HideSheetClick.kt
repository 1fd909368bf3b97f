/*
 * Click handler that only starts hiding the bottom sheet in the given scope and returns without
 * waiting for it.
 */
package com.fensaren.phone_table.table_detail.ui.view

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HideSheetClick(
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : () -> Unit {

    override fun invoke() {
        scope.launch {
            state.hide()
        }
    }
}
