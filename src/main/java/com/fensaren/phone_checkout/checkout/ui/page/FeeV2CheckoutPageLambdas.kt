/*
 * Holds a composable lambda for a modal bottom sheet's body that shows SeatCheckoutHistoryView and
 * closes the sheet when that view fires its callback.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import com.fensaren.phone_checkout.checkout.ui.view.SeatCheckoutHistoryView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object FeeV2CheckoutPageLambdas {
    /**
     * 展示支付历史列表的 BottomSheet 的内容部分
     */
    val sheetContent: @Composable (
        sheetState: ModalBottomSheetState,
        scope: CoroutineScope
    ) -> Unit = { state, scope ->
        SeatCheckoutHistoryView {
            // hide() is a suspend call that animates the sheet shut, so it is launched on the
            // scope passed in rather than run directly inside the callback.
            scope.launch { state.hide() }
        }
    }
}
