/*
 * Groups the composable lambdas for a split-payment page, two for its modal bottom sheet and one
 * for each lazy-list row. Both sheet lambdas take the sheet state and a coroutine scope, and close
 * the sheet from their view's callback. The caller must pass the same state that drives the sheet,
 * or hiding has no visible effect.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import com.fensaren.phone_checkout.checkout.ui.view.FeeCheckoutView
import com.fensaren.phone_checkout.checkout.ui.view.SplitSheetButtonView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object SeatSplitCheckoutPageLambdas {
    /**
     * 拆分支付页面的 BottomSheet 内容部分
     */
    val sheetContent: @Composable (
        sheetState: ModalBottomSheetState,
        scope: CoroutineScope
    ) -> Unit = { state, scope ->
        FeeCheckoutView {
            // hide() suspends while the sheet animates closed, so it must run inside a coroutine
            // launched on the given scope.
            scope.launch { state.hide() }
        }
    }

    /**
     * 拆分支付页面的 BottomSheet 按钮部分
     */
    val sheetButton: @Composable (
        sheetState: ModalBottomSheetState,
        scope: CoroutineScope
    ) -> Unit = { state, scope ->
        SplitSheetButtonView {
            // Same closing path as the sheet content: the button view's callback launches hide()
            // on the given scope.
            scope.launch { state.hide() }
        }
    }

    /**
     * 拆分支付页面的列表元素部分
     */
    val listItem: @Composable LazyItemScope.() -> Unit = {
        SeatSplitListItem()
    }
}
