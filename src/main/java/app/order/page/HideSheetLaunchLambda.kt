/*
 * Non-suspending handler that closes the bottom sheet by launching HideSheetCoroutine in the
 * captured coroutine scope.
 */
package app.order.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HideSheetLaunchLambda(
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            HideSheetCoroutine(state)()
        }
    }
}
