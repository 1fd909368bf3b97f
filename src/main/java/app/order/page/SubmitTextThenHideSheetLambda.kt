/*
 * Takes a text value, starts hiding the bottom sheet in a coroutine and passes the text to the
 * view model's applyFilter. The filter call does not wait for the hide to complete.
 */
package app.order.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_order.place_order.view_model.PlaceOrderViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SubmitTextThenHideSheetLambda(
    private val scope: CoroutineScope,
    private val model: PlaceOrderViewModel,
    private val state: ModalBottomSheetState
) : (String) -> Unit {
    override fun invoke(it: String) {
        scope.launch {
            HideSheetAfterTextCoroutine(state)()
        }
        model.applyFilter(it)
    }
}
