/*
 * Callback that closes the sheet by writing false to the shared priceOpenFlag state.
 */
package com.fensaren.phone_order.place_order.ui.view

import androidx.compose.runtime.MutableState

class HideSheetAction(
    private val priceOpenFlag: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        priceOpenFlag.value = false
    }
}
