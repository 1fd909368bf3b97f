/*
 * Hides the bottom sheet; being suspending, it must run inside a coroutine.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState

private suspend fun HideSheetCoroutine(sheetState: ModalBottomSheetState) {
    sheetState.hide()
}
