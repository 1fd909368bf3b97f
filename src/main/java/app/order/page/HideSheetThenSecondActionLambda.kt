/*
 * Starts hiding the bottom sheet in a coroutine, then tells the view model to clear the temporary
 * code. The clear runs without waiting for the sheet to finish hiding.
 */
package app.order.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HideSheetThenSecondActionLambda(
    private val scope: CoroutineScope,
    private val model: PlaceOrderViewModel,
    private val state: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            HideSheetCoroutineAfterSecondAction(state)()
        }
        model.clearTemporaryCode()
    }
}
