/*
 * A no-argument confirm callback that starts hiding the sheet in the supplied scope and returns
 * before the hide completes.
 */
package com.fensaren.phone_table.table_detail.ui.view

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class HideSheetOnConfirm(
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) : () -> Unit {
    override fun invoke() {
        scope.launch { sheetState.hide() }
    }
}
