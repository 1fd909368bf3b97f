/*
 * Fills the modal bottom sheet with one of two cart views, choosing the seat-based one only for
 * seat ordering at an in-store table. Either view closes the sheet from its click callback.
 */
package app.order.page

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import com.fensaren.phone_order.place_order.ui.view.SeatOrderShoppingCarView
import com.fensaren.phone_order.place_order.ui.view.ShoppingCarView
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
class SheetContentLambda(
    private val viewModel: PlaceOrderViewModel,
    private val scope: CoroutineScope,
    private val modalSheetState: ModalBottomSheetState
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun ColumnScope.invoke() {
        // All three conditions must hold. If orderBySeat is false, tableId is empty, or
        // orderTypeState is any value other than exactly "in-store", ShoppingCarView is shown.
        if (viewModel.orderBySeat.value && viewModel.tableId.isNotEmpty() && (viewModel.orderTypeState.value == "in-store")) {
            // hide() suspends, so each callback launches it in the stored scope.
            SeatOrderShoppingCarView(
                onClick = { scope.launch { modalSheetState.hide() } }
            )
        } else {
            ShoppingCarView(
                onClick = { scope.launch { modalSheetState.hide() } }
            )
        }
    }
}
