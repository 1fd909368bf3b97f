package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
internal class DiscountCheckAction(private val model: CheckoutViewModel,
                                   private val hideScope: CoroutineScope, private val afterHideScope: CoroutineScope,
                                   private val state: ModalBottomSheetState, private val afterState: ModalBottomSheetState
                                   ) : () -> Unit {

    override fun invoke() {
        discount_check()
    }

    private fun discount_check() {
        val user = model.user
        // False when there is no user or when permissions is null.
        val discount = user != null && user.permissions?.let { "discount" in it } ?: false

        if (discount) {
            model.updateOrderDiscount()
            // Only the discount branch opens the discount sheet.
            hideScope.launch { DiscountSheetShowSuspend(state) }
        } else {
            model.setDiscountPermissionDenied(true)
        }
        // Runs in both branches and in its own scope, so it does not wait for the sheet above to
        // open.
        afterHideScope.launch { DiscountSheetHideAfterSuspend(afterState) }
    }
}
