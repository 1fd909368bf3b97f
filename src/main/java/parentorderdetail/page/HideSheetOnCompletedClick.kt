/*
 * Returns a click callback that only hides the bottom sheet, in a coroutine launched from the
 * given scope.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun HideSheetOnCompletedClick(
    scope: CoroutineScope,
    sheetState: ModalBottomSheetState,
): () -> Unit = {
    scope.launch { sheetState.hide() }
}
