/*
 * Keeps the view model's refreshing flag in line with the bottom sheet. While the dishes selector
 * is shown, the flag follows the sheet's visibility.
 */
package app.order.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel

class SyncSheetVisibilityCoroutine(
    private val model: PlaceOrderViewModel,
    private val state: ModalBottomSheetState,
    private val dishFilter: MutableState<OrderSheetType>
) {
    suspend operator fun invoke() {
        // Only the dishes selector sheet follows the sheet's visibility
        if (dishFilter.value == OrderSheetType.DishesSelector) {
            model.refreshing = state.isVisible
        } else {
            // Any other type, such as TableQRCode, clears the flag, which undoes the true set when
            // the QR sheet was opened.
            model.refreshing = false
        }
    }
}
