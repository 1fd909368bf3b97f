/*
 * Hides a modal bottom sheet in the given scope. invoke returns at once, before the hide animation
 * ends.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HideBottomSheetAction(
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        scope.launch { state.hide() }
    }
}
