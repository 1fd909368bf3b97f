package app.order.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_common.ui.view.BottomSheetHelper

class ShowSheetCoroutine(private val state: ModalBottomSheetState) {
    suspend operator fun invoke() {
        BottomSheetHelper.show(state)
    }
}
