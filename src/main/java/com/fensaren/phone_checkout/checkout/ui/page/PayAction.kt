/*
 * Runs the model's discount-settings print step with the activity, then starts hiding the bottom
 * sheet in the given scope. The print call returns before the hide is launched.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import android.app.Activity
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
internal class PayAction(private val model: CheckoutViewModel, private val activity: Activity,
                         private val scope: CoroutineScope, private val state: ModalBottomSheetState) : () -> Unit {

    override fun invoke() {
        model.printDiscountSettings(activity)
        scope.launch { SnapSheetHiddenAfterPay(state) }
    }
}
