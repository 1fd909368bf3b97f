/*
 * Forwards a submitted discount to the view model and then closes the sheet; the hide runs in a
 * coroutine because hiding the sheet suspends.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DiscountSubmitAction(
    private val model: CheckoutViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState,
) : (Long, String, String, Double, CalcDiscountAmountResult?) -> Unit {
    override fun invoke(
        orderId: Long,
        reason: String,
        otherReason: String,
        amount: Double,
        lastDiscountCalc: CalcDiscountAmountResult?
    ) {
        model.applyDiscount(
            orderId,
            reason,
            otherReason,
            amount,
            lastDiscountCalc ?: CalcDiscountAmountResult(0L, 0L, 0L)
        )
        scope.launch { state.hide() }
    }
}
