/*
 * A no-argument callback that resets the view model's split order type to SplitOrderType.none on
 * each call.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel

internal class ClearSplitTypeAction(private val viewModel: CheckoutViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.changeSplitOrderType(SplitOrderType.none)
    }

}
