/*
 * A no-argument callback that launches a coroutine in the given scope to show the order sheet
 * through BottomSheetHelper.show.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ModalBottomSheetState

import com.fensaren.phone_common.ui.view.BottomSheetHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShowSheetAction(
    private val scope: CoroutineScope,
    private val orderSheetState: ModalBottomSheetState
) : () -> Unit {
    override fun invoke() {
        scope.launch { BottomSheetHelper.show(orderSheetState) }
    }

}
