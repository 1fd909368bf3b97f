/*
 * Opens the additional-charges screen through an activity result launcher, then starts hiding the
 * bottom sheet. What it sends depends on the current split type. A seat split sends a new list
 * copied from the seat order's temporary charges, and every other type sends the model's
 * additional charges. Whoever registered the launcher handles the nullable result.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_checkout.temporary_price.model.AdditionalCharges
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
internal class LaunchChargesAction(private val launcher: ManagedActivityResultLauncher<AdditionalCharges, AdditionalCharges?>,
                                   private val model: CheckoutViewModel, private val scope: CoroutineScope,
                                   private val state: ModalBottomSheetState) : () -> Unit {

    override fun invoke() {
        launcher.launch(AdditionalCharges(if (model.splitOrderType.value == SplitOrderType.seat) ArrayList(model.getSeatOrder().temporaryChargeList) else model.getAdditionalCharges()))
        // The hide starts only after the launch request and runs in the given scope, so invoke
        // returns without waiting for it.
        scope.launch { SnapSheetHidden(state) }
    }
}
