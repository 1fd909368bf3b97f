/*
 * Dismiss handler that launches HideSheetDismissCoroutine in the given scope, so a non-suspending
 * callback can close the bottom sheet.
 */
package app.order.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HideSheetDismissLambda(
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            HideSheetDismissCoroutine(state)()
        }
    }
}
