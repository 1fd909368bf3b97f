/*
 * Handles a confirmed tip by passing the amount to the view model, closing the sheet and marking
 * checkout as completed.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import android.app.Activity
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PaymentSelectedAction(
    private val model: CheckoutViewModel,
    private val activity: Activity,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : (String, Long) -> Unit {
    override fun invoke(paymentMethod: String, amount: Long) {
        // The second parameter keeps its default value
        model.inputTipsWhenSwipeCard(activity, 0, amount)
        scope.launch { state.hide() }
        // Set once the hide has only been launched, so observers may see completion while the
        // sheet is still closing.
        model.getCheckoutCompleted().value = true
    }
}
