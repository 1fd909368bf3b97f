/*
 * Callback that hides the bottom sheet and changes no other state.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CancelSheetAction(
    private val scope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
) : () -> Unit {

    override fun invoke() {
        // hide suspends, so it runs in a launched coroutine and invoke returns immediately.
        scope.launch {
            sheetState.hide()
        }
    }
}
