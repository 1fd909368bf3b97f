/*
 * Hides the software keyboard, sets the view model's refreshing flag, switches the sheet content
 * to the table QR code and opens the bottom sheet in a coroutine. The content type is set before
 * the launch, so the sheet opens already showing the QR code.
 */
package app.order.page

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HideKeyboardAndShowSheetLambda(
    private val controller: SoftwareKeyboardController?,
    private val model: PlaceOrderViewModel,
    private val scope: CoroutineScope,
    private val dishFilter: MutableState<OrderSheetType>,
    private val state: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        // The controller may be null, and then this step is skipped.
        controller?.hide()
        model.refreshing = true
        dishFilter.value = OrderSheetType.TableQRCode
        scope.launch {
            ShowSheetCoroutine(state)()
        }
    }
}
