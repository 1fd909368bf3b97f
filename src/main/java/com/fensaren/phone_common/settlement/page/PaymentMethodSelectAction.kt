/*
 * Applies a tips amount chosen for a payment method to the view model, then closes the bottom
 * sheet.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_common.settlement.view_model.EnterTipsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PaymentMethodSelectAction(
    private val viewModel: EnterTipsViewModel,
    private val scope: CoroutineScope,
    private val state: ModalBottomSheetState
) : (String, Long) -> Unit {
    fun onPaymentMethodSelected(paymentMethod: String, tips: Long) {
        // The "all" tab and the other tabs store the tips differently
        if (viewModel.selectedTabName.value == "enter_tips_tab_name_all") {
            // This branch runs only when the tab name matches this exact string.
            viewModel.saveTips(paymentMethod, tips)
        } else {
            viewModel.editTips(paymentMethod, tips)
        }
        // The hide is launched only after the save or edit call has returned, and it finishes
        // after invoke returns.
        scope.launch { state.hide() }
    }

    /**
     * Lets the instance be passed as a (String, Long) -> Unit callback.
     */
    override fun invoke(paymentMethod: String, tips: Long) {
        onPaymentMethodSelected(paymentMethod, tips)
    }
}
