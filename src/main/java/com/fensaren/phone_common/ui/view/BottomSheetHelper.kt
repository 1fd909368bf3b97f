package com.fensaren.phone_common.ui.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * A page with a modal bottom sheet: both the sheet and the page get the sheet's state and a
 * coroutine scope to open or close it with [BottomSheetHelper.show] / [BottomSheetHelper.hide].
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BottomSheetHelper(
    sheetContent: @Composable ColumnScope.(ModalBottomSheetState, CoroutineScope) -> Unit,
    content: @Composable (ModalBottomSheetState, CoroutineScope) -> Unit,
) {
    val state = rememberModalBottomSheetState(initialValue = ModalBottomSheetValue.Hidden, skipHalfExpanded = true)
    val scope = rememberCoroutineScope()
    ModalBottomSheetLayout(
        sheetState = state,
        sheetShape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
        sheetContent = { sheetContent(state, scope) }
    ) {
        content(state, scope)
    }
}

@OptIn(ExperimentalMaterialApi::class)
object BottomSheetHelper {
    suspend fun show(state: ModalBottomSheetState) = state.show()

    suspend fun hide(state: ModalBottomSheetState) = state.hide()

    /** Hides the sheet when it shows, shows it otherwise. */
    suspend fun toggle(state: ModalBottomSheetState) {
        if (state.isVisible) state.hide() else state.show()
    }
}
