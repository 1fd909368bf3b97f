/*
 * Shows the add-tips sheet starting on cash, with no preset text and a zero tip, and caps the tip
 * by the view model's split amount.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import android.app.Activity
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import app.tips.AddTipsBottomSheet
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import kotlinx.coroutines.CoroutineScope

class TipsSheetContent(
    private val model: CheckoutViewModel,
    private val activity: Activity,
) {
    @Composable
    fun tipsSheetContent(tipsState: ModalBottomSheetState, tipsScope: CoroutineScope) {
        AddTipsBottomSheet(
            sheetState = tipsState,
            initTipsType = "cash",
            initInputText = null,
            initTipAmount = 0L,
            amountLimit = model.getSplitAmount(),
            cancel = HideSheetAndDismissAction(tipsScope, model, tipsState),
            confirm = PaymentSelectedAction(model, activity, tipsScope, tipsState),
        )
    }
}
