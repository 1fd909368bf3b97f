/*
 * Shows the payable-amount card for an unpaid order not paid online, and runs its pay button
 * through a chain of checks before opening checkout. Cancel is handed to CancelOrderClickLambda
 * with the sheet state and scope. Pay checks, in order, fee support, then pay-first-eat-later or
 * confirmed sub orders, then check_out permission. It then picks one of two checkout entry points,
 * and a failed check ends in a toast or a dialog flag on the view model.
 */
package parentorderdetail.page

import android.app.Activity
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_order.R
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import app.checkout.nav.CheckoutNavigator
import app.format.ResourceStrings
import navigation.OrderNavigator
import kotlinx.coroutines.CoroutineScope
import widget.PayableAmountCard

class OfflinePaymentSection(
    private val model: PhoneParentOrderDetailModel?,
    private val viewModel: ParentOrderDetailViewModel,
    private val scope: CoroutineScope,
    private val sheetType: MutableState<OrderSheetType>,
    private val sheetState: ModalBottomSheetState,
    private val activity: Activity
) {

    @Composable
    fun invoke() {
        // A null payment gives a null payment_method, which is not "online", so the card still
        // shows.
        if (model != null && model.status == "UNPAID" && model.payment?.payment_method != "online") {
            // A missing offline amount is shown as 0.
            val payableAmount = model.payment?.offline_payment?.payable_amount ?: 0L
            PayableAmountCard(
                payableAmount = payableAmount,
                onCancelOrder = CancelOrderClickLambda(viewModel, model, scope, sheetType, sheetState),
                onPayOrder = {
                    if (!viewModel.isFeeSupported()) {
                        ToastUtils.showLong(ResourceStrings.getString(R.string.common_fee_v1_not_support))
                        // Returns only from the pay lambda, so no later check, navigation or
                        // dialog runs.
                        return@PayableAmountCard
                    }
                    val shopSetting = viewModel.getShopSetting().value
                    val isPayThenEatModel = shopSetting?.setting?.service_method == "pay_first_eat_later"
                    // A missing sub order list counts as not confirmed
                    val isAllSubOrderConfirmed =
                        model.sub_order_list?.none { "UNCONFIRMED" == it.status } == true

                    if (isPayThenEatModel || isAllSubOrderConfirmed) {
                        // An empty sub order list also reaches here, since none on an empty list
                        // is true.
                        val isSupportCheckout =
                            viewModel.getUser()?.permissions?.contains("check_out") == true
                        if (isSupportCheckout) {
                            val isSupportEnhanced = viewModel.isSupportEnhanced()
                            // Enhanced support picks the in-app route, otherwise checkout opens
                            // from the activity; both use an empty id when model.id is null.
                            if (isSupportEnhanced) {
                                OrderNavigator.toCheckout(model.id.orEmpty())
                            } else {
                                CheckoutNavigator.openCheckout(activity, model.id.orEmpty())
                            }
                        } else {
                            viewModel.setShowNoPermissionDialog(true)
                        }
                    } else {
                        viewModel.setShowUnconfirmedDialog(true)
                    }
                }
            )
        }
    }
}
