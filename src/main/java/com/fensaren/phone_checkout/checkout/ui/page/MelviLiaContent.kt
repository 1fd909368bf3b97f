package com.fensaren.phone_checkout.checkout.ui.page

import android.app.Activity
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import melvilia.addTipsBottomSheet
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import kotlinx.coroutines.CoroutineScope

class MelviLiaContent(
    private val model: CheckoutViewModel,
    private val activity: Activity,
) {
    /**
     * Must run inside composition. tipsScope outlives it and runs the sheet hide animations.
     */
    @Composable
    fun melviLiaContent(tipsState: ModalBottomSheetState, tipsScope: CoroutineScope) {
        // Back hides the sheet and enters swipe-card mode. Choosing a payment starts it and closes
        // the sheet.
        addTipsBottomSheet(
            title = "Custsom",
            state = tipsState,
            forCart = false,
            replaceTitleFlow = "",
            jointCheckoutModel = null,
            leftMinutes = 0L,
            splitAmount = model.getSplitAmount(),
            showChargeCardButton = true,
            onBack = HideSheetAndDismissAction(tipsScope, model, tipsState),
            onPaymentSelected = PaymentSelectedAction(model, activity, tipsScope, tipsState),
        )
    }
}
