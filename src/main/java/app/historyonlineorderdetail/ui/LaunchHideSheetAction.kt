/*
 * A plain, non-suspending callback that dismisses a modal bottom sheet, so click handlers can use
 * it directly.
 */
package app.historyonlineorderdetail.ui

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 启动协程隐藏底部弹窗
 */
class LaunchHideSheetAction(
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : () -> Unit {
    override fun invoke() {
        // hide() is a suspend call, so it runs in a new coroutine on the given scope and invoke
        // returns immediately.
        scope.launch {
            state.hide()
        }
    }
}
