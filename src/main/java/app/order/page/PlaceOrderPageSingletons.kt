/*
 * Supplies two composable bottom-sheet bodies that render PlaceOrderCompletedContent and hide the
 * passed sheet state through a coroutine launched on the passed scope.
 */
package app.order.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object PlaceOrderPageSingletons {
    val primarySheetContent: @Composable (
        state: ModalBottomSheetState, scope: CoroutineScope
    ) -> Unit = { state, scope ->
        PlaceOrderCompletedContent(onDismiss = {
            scope.launch {
                BottomSheetHelper.hide(state)
            }
        })
    }

    /**
     * Same as primarySheetContent except the hide is wired to onSuccess rather than onDismiss.
     */
    val secondarySheetContent: @Composable (
        state: ModalBottomSheetState, scope: CoroutineScope
    ) -> Unit = { state, scope ->
        PlaceOrderCompletedContent(onSuccess = {
            scope.launch {
                BottomSheetHelper.hide(state)
            }
        })
    }
}
