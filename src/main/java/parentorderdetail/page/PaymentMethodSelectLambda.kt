/*
 * Closes the payment-method sheet and forwards the chosen channel and its success flag to the view
 * model as the refund method.
 */
package parentorderdetail.page

import androidx.compose.material.ModalBottomSheetState
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class PaymentMethodSelectLambda(
    private val scope: CoroutineScope,
    private val model: ParentOrderDetailViewModel,
    private val state: ModalBottomSheetState
) :
    (PhonePayChannelListModel, Boolean) -> Unit {
    override fun invoke(paymentMethod: PhonePayChannelListModel, succeed: Boolean) {
        // The hide is only launched on the scope, so this call does not wait for the sheet to
        // close before the selection is passed on.
        scope.launch { state.hide() }
        model.selectRefundMethod(paymentMethod, succeed)
    }


}
