/*
 * Suspending call that hides the bottom sheet, used by HideSheetThenSecondActionLambda.
 */
package app.order.page

import androidx.compose.material.ModalBottomSheetState

class HideSheetCoroutineAfterSecondAction(
    private val state: ModalBottomSheetState
) {
    suspend operator fun invoke() {
        state.hide()
    }
}
