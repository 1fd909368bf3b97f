/*
 * Hides the given modal bottom sheet as a suspending call, for use inside a coroutine.
 */
package app.order.page

import androidx.compose.material.ModalBottomSheetState

class HideSheetAfterPlaceCoroutine(private val state: ModalBottomSheetState) {
    suspend operator fun invoke() {
        state.hide()
    }
}
