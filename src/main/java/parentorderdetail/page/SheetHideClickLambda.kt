/*
 * A tap callback that closes the given bottom sheet by launching its suspending hide in the
 * supplied scope.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class SheetHideClickLambda(
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        scope.launch { state.hide() }
    }

}
