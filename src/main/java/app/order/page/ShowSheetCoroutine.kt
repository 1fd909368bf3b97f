/*
 * Opens a modal bottom sheet through BottomSheetHelper. The callable class and the top-level
 * suspend function both make the same helper call on the state they are given.
 */
package app.order.page

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_common.ui.view.BottomSheetHelper

class ShowSheetCoroutine(private val state: ModalBottomSheetState) {
    suspend operator fun invoke() {
        BottomSheetHelper.show(state)
    }
}

@OptIn(ExperimentalMaterialApi::class)
suspend fun showSheet(sheetState: ModalBottomSheetState) {
    BottomSheetHelper.show(sheetState)
}
