/*
 * Renders the detail screen for one sub-order and routes each user action to the shared
 * SubOrderDetailViewModel. SubOrderDetailPage picks a loading, content or empty view from the page
 * load state, and SubOrderCompletedContent draws the order cards, a status-dependent action bar, a
 * bottom sheet for open-price edits or printing, and a set of confirm dialogs. Buttons never call
 * the view model's actions directly: they raise boolean state flags on the view model, the
 * matching dialog appears, and only its confirm button calls the action and then clears the flag.
 * The sheet content depends on sheetType, so every caller sets sheetType before showing the sheet.
 */
package suborderdetail

import android.app.Activity
import theme.AppTypography
import theme.AppColors
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail.isSeatOrder
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.order.view.PrintOrderSheet
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_common.ui.view.ConfirmDialog
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_common.ui.view.MessageToast
import com.fensaren.phone_common.ui.view.renderModifyView
import com.fensaren.phone_common.ui.view.StateTipsDialog
import com.fensaren.phone_common.ui.view.StateTipsDialogType
import com.fensaren.phone_order.R
import com.fensaren.phone_order.sub_order_detail.page.SubOrderSheetType
import com.fensaren.phone_order.sub_order_detail.view_model.SubOrderDetailViewModel
import com.fensaren.phone_common.ui.view.ButtonArrangement
import kotlinx.coroutines.launch
import orderinfo.OrderTimeSection
import orderinfo.RemarkCard
import order_view.SubOrderCard
import app.order.util.OrderStatusFormatter
import sub_order_action.SingleAction
import sub_order_action.UnconfirmedActions
import printer.PrinterRouter

/**
 * Builds the loaded-order UI from viewModel.subOrderDetailState and falls back to EmptyState
 * inside the scaffold when that value is null. The dialogs and print feedback are declared after
 * BottomSheetHelper, so they are composed after the sheet and page.
 */
@Composable
fun SubOrderCompletedContent() {
    val viewModel: SubOrderDetailViewModel = viewModel()
    // The cast throws if the composition's context is not an Activity. The Activity is needed by
    // PrinterRouter.toSelectKitchenDishes in the print sheet.
    val context = LocalContext.current as Activity

    val subOrderInfo = viewModel.subOrderDetailState.value
    // With no order loaded the print action is hidden. Otherwise it shows only for statuses other
    // than CANCELLED and REFUNDED, and only while viewModel.printerEnabled is true. For example,
    // status CONFIRMED with printing enabled shows it, and status REFUNDED hides it whatever the
    // printer setting.
    val showPrintButton = if(subOrderInfo==null){
        false
    }else{
        subOrderInfo.status != "CANCELLED" &&
                subOrderInfo.status != "REFUNDED" &&
                viewModel.printerEnabled
    }


    // Held across recompositions by remember. It starts as OpenPrice and is overwritten just
    // before each show call, so the sheet always renders the view that matches the action that
    // opened it.
    val sheetType = remember { mutableStateOf<SubOrderSheetType>(SubOrderSheetType.OpenPrice) }

    BottomSheetHelper(
        sheetContent = { dishOperateState, dishOperateScope ->
            when(sheetType.value){
                // Edits the dish stored by viewModel.selectDish. A fresh timestamp is passed as
                // dishId each time this branch composes. The weight arrives nullable and is
                // converted to Double only when present, then the sheet is hidden after the update
                // is requested.
                SubOrderSheetType.OpenPrice -> {
                    renderModifyView(
                        dishId = System.currentTimeMillis(),
                        dishItem = viewModel.selectedDish.value,
                        onConfirm = { id, price, weight ->
                            viewModel.updateDishesOpenPrice(id,price,weight?.toDouble())
                            dishOperateScope.launch { dishOperateState.hide() }
                        }
                    )
                }
                // Both print choices hide the sheet after acting. A bill print goes through
                // viewModel.printSubOrder, whose outcome is shown later by the failure dialog or
                // the printing toast. A kitchen print hands the deduplicated dish list to the
                // kitchen-dish selection screen.
                SubOrderSheetType.PrintOrder -> {
                    PrintOrderSheet(
                        onDismissRequest = {
                            dishOperateScope.launch { dishOperateState.hide() }
                        },
                        billText = stringResource(R.string.order_dish_print),
                        onPrintBill = {
                            viewModel.printSubOrder()
                            dishOperateScope.launch { 
                                dishOperateState.hide() 
                            }
                        },
                        onPrintKitchen = {
                            PrinterRouter.toSelectKitchenDishes(context, viewModel.getUniqueDishes())
                            dishOperateScope.launch { 
                                dishOperateState.hide() 
                            }
                        }
                    )
                }
                else -> {}
            }
        },
        content = { dishOperateState, dishOperateScope ->


            Scaffold(
                modifier = Modifier
                    .fillMaxSize(),
                topBar = {
                    AppTopBar(
                        title = OrderStatusFormatter.format(subOrderInfo?.status),
                        actions = {
                            if (showPrintButton) {
                                Text(
                                    stringResource(R.string.order_dish_print),
                                    modifier = Modifier.clickableNoIndication {
                                        // The type must be switched before the sheet opens,
                                        // otherwise the sheet could still render the open-price
                                        // editor from an earlier dish tap.
                                        sheetType.value = SubOrderSheetType.PrintOrder
                                        dishOperateScope.launch {
                                            BottomSheetHelper.show(dishOperateState)
                                        }
                                    },
                                    style = AppTypography.bodyMedium.copy(
                                        color = AppColors.primaryText()
                                    )
                                )
                            }
                        },
                        elevation = 1.dp
                    )
                },
                bottomBar = {
                    when{
                        // UNCONFIRMED is tested first, so an unconfirmed order always gets the
                        // three-button bar whatever its payment status. Each permission check
                        // compares the nullable result with true, so a null user or null
                        // permission list counts as missing and raises the insufficient-permission
                        // dialog through setRefreshing(true).
                        subOrderInfo?.status == "UNCONFIRMED" ->{
                            UnconfirmedActions(
                                onAbnormalClick = {
                                    if(viewModel.getUser()?.permissions?.contains("abnormal")==true){
                                        // The abnormal button raises viewModel.printing, which is
                                        // the flag bound to the mark-as-abnormal confirm dialog
                                        // further down.
                                        viewModel.printing.value = true
                                    }else{
                                        viewModel.setRefreshing(true)
                                    }
                                },
                                onRejectClick = {
                                    if(viewModel.getUser()?.permissions?.contains("cancel_order")==true){
                                        // The reject button raises viewModel.abnormalMarkable,
                                        // which opens the cancel-order dialog, not the abnormal
                                        // one.
                                        viewModel.abnormalMarkable.value = true
                                    }else{
                                        viewModel.setRefreshing(true)
                                    }
                                },
                                onConfirmClick = {
                                    viewModel.confirmable.value = true
                                },
                            )
                        }
                        // && binds tighter than ||, so this reads (status CONFIRMED and payment
                        // neither PAID nor REFUNDED) or payment CANCELLED. For example, status
                        // CONFIRMED with payment UNPAID matches, status CONFIRMED with payment
                        // PAID does not, and any status other than UNCONFIRMED with payment
                        // CANCELLED matches. Because this branch comes before the ABNORMAL test,
                        // an ABNORMAL order whose payment is CANCELLED shows this mark-as-abnormal
                        // action.
                        subOrderInfo?.status == "CONFIRMED" && (viewModel.paymentStatus!= "PAID" && viewModel.paymentStatus!= "REFUNDED") ||
                                viewModel.paymentStatus == "CANCELLED" ->{
                            SingleAction(stringResource(R.string.order_mark_as_abnormal),
                                onAbnormalClick = {
                                    if(viewModel.getUser()?.permissions?.contains("abnormal")==true){
                                        viewModel.printing.value = true
                                    }else{
                                        viewModel.setRefreshing(true)
                                    }
                                }
                            )
                        }
                        // Needs the to_normal permission. On success it raises
                        // viewModel.refundable, which opens the mark-as-normal dialog.
                        subOrderInfo?.status == "ABNORMAL" ->{
                            SingleAction(stringResource(R.string.order_mark_as_normal),
                                onAbnormalClick = {
                                    if(viewModel.getUser()?.permissions?.contains("to_normal")==true){
                                        viewModel.refundable.value = true
                                    }else{
                                        viewModel.setRefreshing(true)
                                    }
                                }
                            )
                        }
                        else -> {}
                    }
                },
                backgroundColor = AppColors.backgroundColor()
            ) { padding ->

                if (subOrderInfo != null) {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = padding,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        item {
                            // Null table and pickup codes become empty strings, and the urge
                            // marker is fixed to false on this screen.
                            RemarkCard(
                                tableNo = subOrderInfo.table_num?:"",
                                remark = subOrderInfo.remark,
                                takeoutNo = subOrderInfo.pick_up_code?:"",
                                isUrge = false
                            )
                        }
                        item {
                            SubOrderCard(
                                isSeatOrder = subOrderInfo.isSeatOrder(),
                                type = subOrderInfo.type,
                                dishItems = subOrderInfo.dishes_item_info?.items,
                                totalPrice = subOrderInfo.fare?.receivable_total,
                                onDishClick = {
                                    if(it.is_open_price==true) {
                                        viewModel.selectDish(it)
                                        sheetType.value = SubOrderSheetType.OpenPrice
                                        dishOperateScope.launch {
                                            BottomSheetHelper.show(dishOperateState)
                                        }
                                    }
                                }
                            )
                        }
                        item {
                            // A missing id becomes an empty string and a missing creation time
                            // becomes 0L.
                            OrderTimeSection(
                                orderId = subOrderInfo.id?:"",
                                orderAt = subOrderInfo.create_at?:0L
                            )
                        }
                    }
                } else {
                    EmptyState(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(padding)
                    )
                }
            }
        }
    )


    //当前不允许标记异常/退款/同意异常
    ConfirmDialog(
        visible = viewModel.isRefreshing(),
        title = stringResource(R.string.permission_insufficient),
        onDismiss = {viewModel.setRefreshing(false)},
        onConfirm = {viewModel.setRefreshing(false)},
        onCancel = { }
    )

    //标记为异常（待核实）
    val abnormalMarkable = viewModel.printing
    // Shown while viewModel.printing is true. Every close path resets the flag, and only confirm
    // calls markAsAbnormal, before the reset.
    ConfirmDialog(
        visible = abnormalMarkable.value,
        title = stringResource(R.string.order_mark_as_abnormal),
        message = stringResource(R.string.order_mark_as_abnormal_tips),
        onDismiss = {abnormalMarkable.value = false},
        onConfirm = {
            viewModel.markAsAbnormal()
            abnormalMarkable.value = false
        },
        onCancel = {abnormalMarkable.value = false}
    )

    val refundable = viewModel.refundable
    // Opened from the ABNORMAL bar. Confirm calls markAsNormal, and any close path hides the
    // dialog by clearing refundable.
    ConfirmDialog(
        visible = refundable.value,
        title = stringResource(R.string.order_mark_as_normal),
        onDismiss = {refundable.value = false},
        onConfirm = {
            viewModel.markAsNormal()
            refundable.value = false
        },
        onCancel = {refundable.value = false}
    )

    val confirmable = viewModel.confirmable
    // Raised only by the confirm button of the UNCONFIRMED bar. Confirm calls confirmOrder before
    // clearing the flag.
    ConfirmDialog(
        visible = confirmable.value,
        title = stringResource(R.string.order_confirm),
        onDismiss = {confirmable.value = false},
        onConfirm = {
            viewModel.confirmOrder()
            confirmable.value = false
        },
        onCancel = {confirmable.value = false}
    )

    //取消订单
    val abnormalMarkable2 = viewModel.abnormalMarkable
    // Bound to viewModel.abnormalMarkable, which only the reject button of the UNCONFIRMED bar
    // raises. Confirm calls cancelOrder.
    ConfirmDialog(
        visible = abnormalMarkable2.value,
        title = stringResource(R.string.order_cancel),
        onDismiss = {abnormalMarkable2.value = false},
        onConfirm = {
            viewModel.cancelOrder()
            abnormalMarkable2.value = false
        },
        onCancel = {abnormalMarkable2.value = false}
    )

    val abnormalStatus = viewModel.abnormalStatus
    // A one-button acknowledgement dialog. Both its cancel and confirm paths only clear
    // abnormalStatus, and it has no onDismiss handler.
    ConfirmDialog(
        visible = abnormalStatus.value,
        title = stringResource(R.string.order_unblock),
        message = stringResource(R.string.order_unblock_tips),
        confirmText = stringResource(R.string.order_got_it),
        buttonArrangement = ButtonArrangement.Single,
        onCancel = {abnormalStatus.value = false},
        onConfirm = {abnormalStatus.value = false},
    )

    if(viewModel.printFailureState.value) {
        // Shown while printFailureState is true. Confirm clears the flag first and then opens the
        // printer connection screen, so the warning is gone when the user comes back.
        StateTipsDialog(
            type = StateTipsDialogType.Warning,
            title = stringResource(R.string.print_failed_title),
            message = stringResource(R.string.printer_not_connected),
            confirmText = stringResource(R.string.to_connect),
            onCancel = {
                viewModel.printFailureState.value = false
            },
            onConfirm = {
                viewModel.printFailureState.value = false
                PrinterRouter.toConnectPrinter()
            }
        )
    }

    if(viewModel.printSuccessState.value) {
        // Shown while printSuccessState is true. The flag is cleared only through the toast's
        // onDismiss callback.
        MessageToast(
            message = stringResource(R.string.printing),
            onDismiss = {
                viewModel.printSuccessState.value = false
            }
        )
    }
}

/**
 * Chooses what to show from pageLoadState and then lays a refresh overlay on top when needed.
 * viewModel() here resolves from the same ViewModelStoreOwner as the call in
 * SubOrderCompletedContent, so both functions share one SubOrderDetailViewModel.
 */
@Composable
fun SubOrderDetailPage() {
    val viewModel: SubOrderDetailViewModel = viewModel()
    val pageState = viewModel.pageLoadState.value
    val refreshState = viewModel.refreshLoadState.value

    // Loading shows a full-screen spinner and Completed shows the order content. Any other state
    // shows the empty view, offset 64dp from the top.
    when (pageState) {
        LoadState.Loading -> {
            LoadingIndicator(modifier = Modifier.fillMaxSize())
        }
        LoadState.Completed -> {
            SubOrderCompletedContent()
        }
        else -> {
            EmptyState(modifier = Modifier.fillMaxSize().padding(top = 64.dp))
        }
    }
    // Composed after the page content, so during a refresh a spinner on a 60% opaque black layer
    // covers the already-rendered page.
    if (refreshState == LoadState.Loading) {
        LoadingIndicator(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.6f))
        )
    }
}
