/*
 * Builds the content of the post-checkout bottom sheet by handing CheckoutSuccessView one callback
 * per action, most of which update the view model and then hide the sheet in a coroutine. The
 * constructor keeps a parent scope and sheet state, while content receives the scope and state
 * used to hide this sheet; only the discount action is given both pairs. Two activity-result
 * launchers send requests for extra charges and split orders to other screens.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import android.app.Activity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import app.navigation2.RoutePaths
import com.fensaren.data.order.model.detail.isSeatOrder
import com.fensaren.phone_checkout.checkout.ui.view.CheckoutSuccessView
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_checkout.split_order.model.SplitOrderResultModel
import com.fensaren.phone_checkout.temporary_price.model.AdditionalCharges
import com.fensaren.phone_common.model.LoadState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The dependencies are fixed when the class is constructed, but content reads view-model state on
 * each composition, so the callbacks it builds can differ from one composition to the next.
 */
class CheckoutSuccessSheetContent(
    private val model: CheckoutViewModel,
    private val launcher: ManagedActivityResultLauncher<AdditionalCharges, AdditionalCharges?>,
    private val parentScope: CoroutineScope,
    private val sheetState: ModalBottomSheetState,
    private val activity: Activity,
    private val splitLauncher: ManagedActivityResultLauncher<String, SplitOrderResultModel?>
) {
    @Composable
    fun content(state: ModalBottomSheetState, scope: CoroutineScope){
        // splitOrderType is read as a state value here, so a change to it recomposes the view with
        // the new type.
        CheckoutSuccessView(
            checkSeatOrder = model.orderDetail.isSeatOrder,
            splitOrderType = model.splitOrderType.value,
            listener = LaunchChargesAction(launcher, model, scope, state),
            discountLauncher = DiscountCheckAction(model, parentScope, scope, sheetState, state),
            showPaymentDialog = PayAction(model, activity, scope, state),
            SetSplitAAAction(model, scope, state),
            SetSplitSeatAction(model, scope, state),
            openTipsSetting = {
                if (model.getOrderIdState().value == 0L) {
                    // An order id of 0 opens the split-order screen with the detail's id, or an
                    // empty string when orderDetail is null. Any other id shows the discount
                    // dialog instead.
                    val orderId = model.orderDetail?.id ?: ""
                    splitLauncher.launch(orderId)
                } else {
                    model.discountDialogVisible.value = true
                }
                scope.launch { state.hide() }
            },
            roundDown = {
                model.handleRoundDown()
                scope.launch { state.hide() }
            },
            onPaymentSuccess = null,
            onPaymentFinally = if (model.cashDrawerVisible.value) {
                {
                    // This callback is chosen per composition and exists only while the user may
                    // open the shop's cash drawer. Loading is set before the cash box opens and
                    // stays set until 500 ms after the sheet hides.
                    model.getLoadState().value = LoadState.Loading
                    model.openCashBox()
                    scope.launch {
                        state.hide()
                        // hide() suspends until the sheet finishes hiding, so the 500 ms delay
                        // starts only after that.
                        delay(500L)
                        model.getLoadState().value = LoadState.Completed
                    }
                }
            } else null,
            gotoOrderDetail = {
                RoutePaths.tipsSettingRoute()
                scope.launch { state.hide() }

            },
            hidden = {
                scope.launch { state.hide() }
            }
        )
    }
}
