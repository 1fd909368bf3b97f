/*
 * A callback with no arguments that launches the sheet's suspending hide in the given scope and
 * returns without waiting for it.
 */
package com.fensaren.phone_table.table_detail.ui.view

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class HideSheetOnClick(
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) : () -> Unit {
    override fun invoke() {
        scope.launch { sheetState.hide() }
    }
}
