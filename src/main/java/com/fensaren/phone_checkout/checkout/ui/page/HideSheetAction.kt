/*
 * A no-argument callback for non-suspending callers: it launches a coroutine in the given scope
 * and passes the order sheet state to HideSheetSuspend there.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
internal class HideSheetAction(
    private val scope: CoroutineScope,
    private val orderSheetState: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        scope.launch { HideSheetSuspend(orderSheetState) }
    }

}
