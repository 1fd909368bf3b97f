/*
 * Callback that hides the bottom sheet with the same body as CancelSheetAction, leaving other
 * state untouched.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CloseSheetAction(
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) : () -> Unit {

    override fun invoke() {
        // The suspending hide is launched in scope so the caller is not blocked.
        scope.launch {
            sheetState.hide()
        }
    }
}
