/*
 * Suspending wrapper that hides the given modal bottom sheet when invoked.
 */
package app.order.page

import androidx.compose.material.ModalBottomSheetState

class HideSheetOnCompleteCoroutine(
    private val state: ModalBottomSheetState
) {
    suspend operator fun invoke() {
        state.hide()
    }
}
