/*
 * Hides the bottom sheet in a launched coroutine, then marks the model as showing. The hide is not
 * awaited, so setShowing(true) runs before the sheet has finished hiding.
 */
package app.checkout.temporarycharge

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_checkout.temporary_price.view_model.TemporaryChargeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OpenSheetAction(
    private val scope: CoroutineScope,
    private val model: TemporaryChargeViewModel,
    private val state: ModalBottomSheetState
) : () -> Unit {

    override fun invoke() {
        scope.launch { state.hide() }
        model.setShowing(true)
    }
}
