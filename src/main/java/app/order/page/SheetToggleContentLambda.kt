/*
 * Builds the place-order bottom bar, whose click toggles the modal sheet: it hides the sheet when
 * it is visible and otherwise shows it through BottomSheetHelper.
 */
package app.order.page

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
class SheetToggleContentLambda(
    private val scope: CoroutineScope,
    private val modalSheetState: ModalBottomSheetState
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Ending with Unit makes this a () -> Unit instead of returning the launched Job.
        val clickHandler = {
            scope.launch {
                // Visibility is checked when the coroutine runs, not when the lambda is built.
                if (modalSheetState.isVisible) {
                    modalSheetState.hide()
                } else {
                    BottomSheetHelper.show(modalSheetState)
                }
            }
            Unit
        }
        invokePlaceOrderBottomBar(onClick = clickHandler)
    }
}
