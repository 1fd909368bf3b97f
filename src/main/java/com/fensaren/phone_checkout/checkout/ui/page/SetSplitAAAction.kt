/*
 * Switches the order to the AA split type when the model reports it selectable, and otherwise
 * shows a long toast from a string resource. If AA is already the current type, the model is left
 * untouched. The bottom sheet is then hidden in the given scope.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
internal class SetSplitAAAction(private val model: CheckoutViewModel, private val scope: CoroutineScope,
                                private val state: ModalBottomSheetState) : () -> Unit {

    override fun invoke() {
        if (model.splitOrderType.value !== SplitOrderType.AA) {
            if (model.isSplitTypeSelectable(SplitOrderType.AA)) {
                model.changeSplitOrderType(SplitOrderType.AA)
            } else {
                ToastUtils.showLong(R.string.seat_order_has_paid_can_not_change_split_type)
            }
        }
        // Reached on all three paths: already AA, switched to AA, or refused with the toast.
        scope.launch { HideSheetAfterSplitAA(state) }
    }
}
