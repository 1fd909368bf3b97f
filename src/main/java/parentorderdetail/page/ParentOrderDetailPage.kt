/*
 * Renders the detail screen of a parent order. ParentOrderDetailPage switches on the view model's
 * page load state and shows a spinner, ParentOrderCompletedContent or an empty state, with a
 * dimming overlay while an action loads and a "paid" toast on top. ParentOrderCompletedContent
 * reuses one bottom sheet for every action: a button sets sheetType and then shows the sheet, and
 * the sheet's confirm calls into ParentOrderDetailViewModel. The view model's boolean flags in
 * turn decide which dialogs and toasts are drawn, and their buttons clear those flags again.
 */
package parentorderdetail.page

import android.app.Activity
import theme.AppTypography
import theme.AppShapes
import theme.AppColors
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.order.model.ext.isThirdPartyPayment
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.order.view.OrderSheet
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_common.order.view.PrintOrderSheet
import com.fensaren.phone_common.order.view.SelectPaymentMethodSheet
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_common.ui.view.ButtonArrangement
import com.fensaren.phone_common.ui.view.ConfirmDialog
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.MessageToast
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_common.ui.view.renderModifyView
import com.fensaren.phone_common.ui.view.StateTipsDialog
import com.fensaren.phone_common.ui.view.StateTipsDialogType
import com.fensaren.phone_order.R
import com.fensaren.phone_order.parent_order_detail.view_model.ParentOrderDetailViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import navigation.NavigationRouter
import parentorderdetail.view.MoreActionSheet
import parentorderdetail.view.OrderNoticeDialog
import parentorderdetail.view.ParentOrderBottomBar
import parentorderdetail.view.ParentOrderDetailContent
import parentorderdetail.view.ParentOrderTopBar
import printer.PrinterRouter
import tipsdialog.TipsPromptDialog
import app.tips.AddTipsBottomSheet
import util.BoolUtils

/**
 * Entry composable. isPartialPayment decides how back leaves the page, and orderPaid decides
 * whether the success toast shows when the page first appears.
 */
@Composable
fun ParentOrderDetailPage(
    isPartialPayment: Boolean,
    orderPaid: Boolean
) {
    // The cast throws if the composition is hosted by a context that is not an Activity; the
    // Activity is needed for finish() and is passed on to printing, tips and refund calls.
    val activity = LocalContext.current as Activity

    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so the call in
    // ParentOrderCompletedContent gets this same object and its state.
    val viewModel: ParentOrderDetailViewModel = viewModel()
    val requestStatus = viewModel.pageLoadState.value
    val loadState = viewModel.loadState.value

    // With a partial payment the page is left through NavigationRouter; otherwise the hosting
    // Activity is finished. The top bar's back button and the system back both use this lambda.
    val onBack = {
        if (isPartialPayment) {
            NavigationRouter.back()
        } else {
            activity.finish()
        }
    }

    // Routes the system back gesture through the same onBack, so both ways out behave alike.
    BackHandler(onBack = onBack)

    when (requestStatus) {
        LoadState.Loading -> {
            LoadingIndicator(
                modifier = Modifier.fillMaxSize()
            )
        }
        LoadState.Completed -> {
            ParentOrderCompletedContent(
                onBack
            )
        }
        else -> {
            // Any page state other than Loading or Completed lands here, so a failed load shows
            // the empty state.
            EmptyState(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 64.dp)
            )
        }
    }

    // Drawn after the page content so it covers it. This follows loadState, which is separate from
    // the page load state, so the order stays visible behind the dimmed spinner while an action
    // runs.
    if (loadState == LoadState.Loading) {
        LoadingIndicator(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.6f))
        )
    }

    // Drawn last, so the toast sits above the content and the loading overlay.
    OrderPaidToast(orderPaid)
}

/**
 * Centered success toast that fades in when the page opens for an order that was just paid and
 * fades out after four seconds.
 */
@Composable
private fun OrderPaidToast(
    orderPaid: Boolean
) {
    // remember has no key, so only the first orderPaid counts. With true the toast shows once;
    // later changes of the parameter do not show it again.
    var visible by remember { mutableStateOf(orderPaid) }

    AnimatedVisibility(
        visible,
        enter = fadeIn(initialAlpha = 0.1f),
        exit = fadeOut()
    ) {
        // Runs when the animated content enters. With orderPaid false the content never composes,
        // so no timer starts.
        LaunchedEffect(visible) {
            launch {
                // After 4000 ms visible turns false and AnimatedVisibility plays the fade out.
                delay(4000)
                visible = false
            }
        }
        Box(modifier = Modifier.fillMaxSize())
        {
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .clip(AppShapes.medium())
                    .background(Color.Black.copy(alpha = 0.6f))
                    .padding(all = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_toast_success),
                    contentDescription = null,
                    modifier = Modifier.size(44.dp)
                )
                Text(
                    text = stringResource(R.string.order_paid),
                    style = AppTypography.bodyMedium.copy(color = Color.White)
                )
            }
        }
    }
}

/**
 * The loaded order screen. It owns sheetType, which selects what the shared bottom sheet shows,
 * and it wires every bar, list and dialog callback to the view model.
 */
@Composable
private fun ParentOrderCompletedContent(
    onBack: () -> Unit
) {
    val viewModel: ParentOrderDetailViewModel = viewModel()
    val activity = LocalContext.current as Activity
    // Refund is only the starting value. Every path that shows the sheet sets sheetType first, so
    // the sheet never opens on this default unasked.
    var sheetType by remember { mutableStateOf(OrderSheetType.Refund) }

    val data = viewModel.orderDetail.value

    // False while the order has not loaded. Otherwise the order must be neither cancelled nor
    // refunded, and the user needs cancel permission.
    val canCancelOrder = data != null
            && data.status != "CANCELLED"
            && data.status != "REFUNDED"
            && viewModel.hasCancelPermission

    // is_urge must be exactly false: a null flag or null is_urge makes the comparison false. Once
    // it holds, data is known to be non-null, so status is read without a safe call.
    val canUrgeOrder = data?.flag?.is_urge == false
            && data.status != "CANCELLED"
            && data.status != "REFUNDED"

    // Null when the order or its employee is missing; the content receives it as it is.
    val waiter = data?.employee?.name

    // One sheet serves every action. sheetContent and the screen body receive the same sheet state
    // and coroutine scope, so any callback below can hide the sheet, swap sheetType and show it
    // again.
    BottomSheetHelper(
        sheetContent = { dishOperateState, dishOperateScope ->
            when (sheetType) {
                // Cancel sheet: the reason is limited to 100 characters and is passed to
                // orderCancel with an empty first argument.
                OrderSheetType.CancelOrder -> {
                    OrderSheet(
                        type = OrderSheetType.CancelOrder,
                        title = stringResource(R.string.print_cancel_order),
                        maxLength = 100,
                        onDismissRequest = {
                            dishOperateScope.launch { dishOperateState.hide() }
                        },
                        onConfirmRequest = { reason ->
                            dishOperateScope.launch { dishOperateState.hide() }
                            viewModel.orderCancel("", reason)
                        }
                    )
                }
                // First refund step. It shows the stored refund reason and the order's receivable
                // total, and its confirm stores the new reason before moving on.
                OrderSheetType.Refund -> {
                    OrderSheet(
                        type = OrderSheetType.Refund,
                        title = stringResource(R.string.order_refund_confirm),
                        content = stringResource(R.string.order_refund_note),
                        reason = viewModel.refundReason.value,
                        price = viewModel.orderDetail.value?.fare?.receivable_total,
                        confirmText = stringResource(R.string.ghl_pay_next_step),
                        onDismissRequest = {
                            dishOperateScope.launch { dishOperateState.hide() }
                        },
                        onConfirmRequest = { reason ->
                            viewModel.setRefundReason(reason, "")
                            dishOperateScope.launch {
                                // Hide, swap and show run in order inside one coroutine, so the
                                // content changes to the refund method step between closing and
                                // reopening the sheet.
                                dishOperateState.hide()
                                sheetType = OrderSheetType.RefundMethod
                                dishOperateState.show()
                            }
                        }
                    )
                }
                // Second refund step. Confirm only records the channel and the tips choice and
                // raises showRefundConfirm; the refund itself runs from the confirm dialog further
                // down.
                OrderSheetType.RefundMethod -> {
                    val title = stringResource(R.string.ghl_pay_select_refund_method)
                    // A null channel list shows as an empty list.
                    val channelList = viewModel.paymentChannels ?: emptyList()
                    // Only a settled third-party payment asks whether its tips are refunded too
                    val showLoading = if (viewModel.orderDetail.value.isThirdPartyPayment()) {
                        BoolUtils.isTrue(viewModel.orderDetail.value.getPayment()?.is_settled)
                    } else {
                        false
                    }
                    // The return-stock option is offered only when the inventory link is active,
                    // and it is ticked only when selectRefundInventory is exactly true.
                    SelectPaymentMethodSheet(
                        title = title,
                        paymentMethodList = channelList,
                        showReturnStock = viewModel.inventoryLinkActivated,
                        returnStock = viewModel.selectRefundInventory.value == true,
                        showRefundTips = showLoading,
                        cancelText = stringResource(R.string.ghl_pay_previous_step),
                        onReturnStockChanged = { viewModel.setupSelectRefundInventory(it) },
                        cancel = {
                            dishOperateScope.launch {
                                // The previous step returns to the reason sheet, which reads back
                                // the reason stored by setRefundReason.
                                dishOperateState.hide()
                                sheetType = OrderSheetType.Refund
                                dishOperateState.show()
                            }
                        },
                        confirm = { channel, refundTips ->
                            dishOperateScope.launch { dishOperateState.hide() }
                            viewModel.selectRefundMethod(channel, refundTips)
                            viewModel.showRefundConfirm.value = true
                        }
                    )
                }
                // Price sheet for the dish chosen in onDishClick. An entered weight is converted
                // to Double, and a null weight stays null.
                OrderSheetType.OpenPriceModify -> {
                    renderModifyView(
                        dishId = System.currentTimeMillis(),
                        dishItem = viewModel.selectedDish.value,
                        onConfirm = { id, price, weight ->
                            dishOperateScope.launch { dishOperateState.hide() }
                            viewModel.updateDishesOpenPrice(id, price, weight?.toDouble())
                        }
                    )
                }
                // Print sheet. A kitchen slip opens the dish selection screen first, while a bill
                // or receipt prints straight through the view model.
                OrderSheetType.PrintOrder -> {
                    PrintOrderSheet(
                        onDismissRequest = {
                            dishOperateScope.launch { dishOperateState.hide() }
                        },
                        onPrintKitchen = {
                            dishOperateScope.launch { dishOperateState.hide() }
                            PrinterRouter.toSelectKitchenDishes(activity, viewModel.getPrintDishes())
                        },
                        onPrintBill = {
                            dishOperateScope.launch { dishOperateState.hide() }
                            viewModel.printParentCheckout()
                        },
                        onPrintReceipt = if (data?.status == "PAID") {
                            {
                                // The receipt option is given only when the order status is PAID;
                                // otherwise onPrintReceipt is null.
                                dishOperateScope.launch { dishOperateState.hide() }
                                viewModel.printParentReceipt()
                            }
                        } else null
                    )
                }
                // Tips sheet for viewModel.selectedTips, set by onEditTips in the content list or
                // kept from before when opened from the tips prompt.
                OrderSheetType.EditTips -> {
                    // The initial tip type falls back in order: the tips' own payment method, then
                    // the first third-party payment entry, then an empty string.
                    val paymentMethod = viewModel.selectedTips?.tips_details?.payment_method
                        ?: viewModel.selectedTips?.third_party_payment_list?.firstOrNull()
                        ?: ""
                    val thirdPartyPayment = viewModel.selectedTips?.third_party_payment_list?.firstOrNull()
                    // Missing amounts start at 0. The checkout amount is the upper limit the sheet
                    // enforces on the tip.
                    val tipsAmount = viewModel.selectedTips?.tips_details?.amount ?: 0L
                    val checkoutAmount = viewModel.selectedTips?.checkout_amount ?: 0L
                    AddTipsBottomSheet(
                        sheetState = dishOperateState,
                        initTipsType = paymentMethod,
                        initInputText = thirdPartyPayment,
                        initTipAmount = tipsAmount,
                        amountLimit = checkoutAmount,
                        cancel = {
                            dishOperateScope.launch { dishOperateState.hide() }
                        },
                        confirm = { tipsType, amount ->
                            dishOperateScope.launch { dishOperateState.hide() }
                            viewModel.selectedTips?.let { viewModel.editTips(activity, tipsType, it, amount) }
                        }
                    )
                }
                // Each action is passed as null when its condition fails: cancel needs
                // canCancelOrder, refund needs status PAID and urge needs canUrgeOrder.
                OrderSheetType.MoreAction -> {
                    MoreActionSheet(
                        cancelOrder = if (canCancelOrder) {
                            {
                                dishOperateScope.launch {
                                    dishOperateState.hide()
                                    // A split-checkout order does not open the cancel sheet
                                    // directly. The warning dialog comes first, and only its
                                    // confirm opens CancelOrder.
                                    if (data?.flag?.is_split_checkout == true) {
                                        viewModel.showSplitCheckoutTips.value = true
                                    } else {
                                        sheetType = OrderSheetType.CancelOrder
                                        dishOperateState.show()
                                    }
                                }
                            }
                        } else null,
                        refundOrder = if (data?.status == "PAID") {
                            {
                                dishOperateScope.launch {
                                    dishOperateState.hide()
                                    // The view model picks the refund sheet type through the
                                    // callback. A null type leaves the sheet closed, for example
                                    // after it raises a permission or notice flag instead.
                                    viewModel.openRefundSheet { type ->
                                        if (type != null) {
                                            sheetType = type
                                            dishOperateScope.launch { dishOperateState.show() }
                                        }
                                    }
                                }
                            }
                        } else null,
                        urgeOrder = if (canUrgeOrder) {
                            {
                                // Urging has no confirmation: the sheet closes and the request
                                // goes out at once.
                                dishOperateScope.launch { dishOperateState.hide() }
                                viewModel.urge()
                            }
                        } else null,
                        onDismissRequest = {
                            dishOperateScope.launch { dishOperateState.hide() }
                        }
                    )
                }
                else -> {}
            }
        }
    ) { dishOperateState, dishOperateScope ->
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                ParentOrderTopBar(
                    order = data,
                    onBack = onBack,
                    onMoreClick = {
                        sheetType = OrderSheetType.MoreAction
                        dishOperateScope.launch { dishOperateState.show() }
                    }
                )
            },
            bottomBar = {
                ParentOrderBottomBar(
                    order = data,
                    onPrintClick = {
                        sheetType = OrderSheetType.PrintOrder
                        dishOperateScope.launch { dishOperateState.show() }
                    },
                    onPayClick = { viewModel.pay() }
                )
            },
            backgroundColor = AppColors.pageBackground()
        ) { padding ->
            ParentOrderDetailContent(
                order = data,
                waiterName = waiter,
                modifier = Modifier.padding(padding),
                onDishClick = { dish ->
                    viewModel.setSelectedDish(dish)
                    sheetType = OrderSheetType.OpenPriceModify
                    dishOperateScope.launch { dishOperateState.show() }
                },
                onEditTips = { tips ->
                    viewModel.selectedTips = tips
                    sheetType = OrderSheetType.EditTips
                    dishOperateScope.launch { dishOperateState.show() }
                }
            )
        }

        // Placed inside the sheet helper's body, so its confirm can reopen the sheet with the same
        // scope and state.
        if (viewModel.showSplitCheckoutTips.value) {
            StateTipsDialog(
                StateTipsDialogType.Warning,
                title = stringResource(R.string.order_can_not_cancel),
                message = stringResource(R.string.order_has_been_split_checkout),
                secondaryText = stringResource(R.string.order_cancel_and_mark_paid),
                cancelText = stringResource(R.string.common_no),
                confirmText = stringResource(R.string.order_close_order),
                confirmColor = AppColors.warning(),
                onCancel = { viewModel.showSplitCheckoutTips.value = false },
                onConfirm = {
                    viewModel.showSplitCheckoutTips.value = false
                    sheetType = OrderSheetType.CancelOrder
                    dishOperateScope.launch { dishOperateState.show() }
                }
            )
        }

        // Its edit action reopens the EditTips sheet for whatever selectedTips the view model
        // holds and dismisses the prompt first.
        TipsPromptDialog(
            viewModel.tipsPromptState,
            onEditTips = {
                viewModel.dismissTipsPrompt()
                sheetType = OrderSheetType.EditTips
                dishOperateScope.launch { dishOperateState.show() }
            },
            onDismiss = { viewModel.dismissTipsPrompt() }
        )
    }

    // Each dialog below is shown from a view model flag. onDismiss does nothing, so only the
    // buttons clear the flag.
    ConfirmDialog(
        visible = viewModel.showCheckoutUnconfirmTips,
        title = stringResource(R.string.order_checkout_unconfirm_tips),
        confirmText = stringResource(R.string.common_got_it),
        buttonArrangement = ButtonArrangement.Single,
        onConfirm = { viewModel.showCheckoutUnconfirmTips = false },
        onDismiss = {}
    )

    ConfirmDialog(
        visible = viewModel.showNoRefundPermission,
        title = stringResource(R.string.permission_insufficient),
        onConfirm = { viewModel.showNoRefundPermission = false },
        onCancel = { viewModel.showNoRefundPermission = false },
        onDismiss = {}
    )

    // Final refund step: confirming clears the flag and runs orderRefund with the channel, tips
    // choice and reason recorded by the two refund sheets.
    ConfirmDialog(
        visible = viewModel.showRefundConfirm.value,
        title = stringResource(R.string.order_refund_confirm),
        confirmText = stringResource(R.string.common_confirm),
        cancelText = stringResource(R.string.common_cancel),
        onConfirm = {
            viewModel.showRefundConfirm.value = false
            viewModel.orderRefund(activity)
        },
        onCancel = { viewModel.showRefundConfirm.value = false },
        onDismiss = {}
    )

    // A failed print offers the printer type list through PrinterRouter so a printer can be
    // connected.
    if (viewModel.printFailureState.value) {
        StateTipsDialog(
            StateTipsDialogType.Warning,
            title = stringResource(R.string.print_failed_title),
            message = stringResource(R.string.printer_not_connected),
            confirmText = stringResource(R.string.to_connect),
            onCancel = { viewModel.printFailureState.value = false },
            onConfirm = {
                viewModel.printFailureState.value = false
                PrinterRouter.toConnectPrinter()
            }
        )
    }

    // Shown after a print was sent; the toast's dismissal clears the flag so it does not reappear
    // on recomposition.
    if (viewModel.printSuccessState.value) {
        MessageToast(
            message = stringResource(R.string.printing),
            onDismiss = { viewModel.printSuccessState.value = false }
        )
    }

    // show is always true here because the flag check above already decides whether the notice is
    // drawn.
    if (viewModel.showSplitCheckoutRefundTip.value) {
        OrderNoticeDialog(
            show = true,
            onDismiss = { viewModel.showSplitCheckoutRefundTip.value = false }
        )
    }
}
