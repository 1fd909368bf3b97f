/*
 * Renders a table's order-detail screen: the sub-order list (or an empty state), a fee summary,
 * and an overlaid top bar with an action panel. One modal bottom sheet serves every action, and
 * its content is picked by the remembered `operation` value. Each trigger sets `operation` first
 * and then launches `show()`, so the sheet opens with the right content. Sheet callbacks launch
 * `hide()` and forward the user's choice to `TableDetailViewModel`. Dialogs and toasts are driven
 * by view-model flags and appear while a flag is true; their dismiss handlers set the flag back to
 * false.
 */
package com.fensaren.phone_table.table_detail.ui.view

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail.DishItem
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.order.view.OrderSheet
import com.fensaren.phone_common.order.view.OrderSheetType
import com.fensaren.phone_common.order.view.DishOperateSheet
import com.fensaren.phone_common.table.view.EditPeopleDiningNumberSheetContentView
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.ConfirmDialog
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.MessageToast
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_common.ui.view.StateTipsDialog
import com.fensaren.phone_common.ui.view.StateTipsDialogType
import com.fensaren.phone_common.ui.view.renderModifyView
import com.fensaren.phone_table.table_detail.ui.page.DishesOperation
import com.fensaren.phone_table.table_detail.view_model.TableDetailViewModel
import com.fensaren.phone_table.R
import theme.AppColors
import theme.AppTypography
import app.table.util.tableDisplayName
import printer.PrinterRouter
import navigation.OrderNavigator
import router.RouteNavigator
import com.fensaren.data.table.model.isSeatOrder
import com.fensaren.data.table.model.isFeeV2
import com.fensaren.data.table.model.isSeatSplitCheckout
import com.fensaren.data.order.model.detail.paymentInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.ui.Alignment.Companion.Start
import androidx.compose.ui.Alignment.Companion.TopStart
import androidx.compose.ui.text.style.TextAlign.Companion.Center

/**
 * Two-choice panel on a white background: a 54dp row with an icon and label that calls
 * onCancelProduct, an 8dp divider band, and a centred back label that calls onBack. It performs no
 * permission check itself; that is left to the caller's onCancelProduct.
 */
@Composable
private fun DishRefundChooser(onCancelProduct: () -> Unit, onBack: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp)
                .clickableNoIndication {
                    onCancelProduct()
                },
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_return_food), contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
            )
            Text(
                text = stringResource(R.string.table_detail_cancel_product),
                style = AppTypography.bodyLarge().copy(color = AppColors.textPrimary())
            )
        }
        // The height modifier turns the divider into an 8dp grey band between the action row and
        // the back label, rather than a hairline.
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp),
            color = AppColors.divider()
        )
        Text(
            text = stringResource(R.string.common_back),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp)
                .clickableNoIndication {
                    onBack()
                },
            textAlign = Center,
            style = AppTypography.titleSmall().copy(color = AppColors.textSecondary())
        )
    }
}

/**
 * Picks the sheet body for a selected dish: open-price and weighed dishes go to renderModifyView,
 * and every other dish gets the cancel/back chooser.
 */
@Composable
private fun DishesOperationView(
    item: DishItem?,
    onCancelProduct: () -> Unit,
    onBack: () -> Unit,
    onDishCancelled: ((String, Long?, Number?) -> Unit)? = null
) {
    // With a null item both safe calls give null, which is not equal to true, so a null dish falls
    // to DishRefundChooser. An item with is_open_price = true and is_weight_dishes = false takes
    // the first branch.
    if (item?.is_open_price == true || item?.is_weight_dishes == true) {
        // The current time is read again on every recomposition and passed as the first argument.
        // onBack is not forwarded on this branch, but onDishCancelled is.
        renderModifyView(System.currentTimeMillis(), item, onCancelProduct, onDishCancelled)
    } else {
        DishRefundChooser(onCancelProduct, onBack)
    }
}

/**
 * back is handed straight to the top bar's back action. Everything else is read from, or written
 * to, the shared TableDetailViewModel.
 */
@Composable
internal fun TableNotCancelContent(back: () -> Unit) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so other
    // composables under the same owner see the same state.
    val viewModel: TableDetailViewModel = viewModel()
    // The activity is only used to build the checkout callbacks below.
    val activity = (LocalContext.current as Activity)
    val tableDetail = viewModel.tableDetailState.value
    val shopSetting = viewModel.shopSettingState.value
    // This value controls what the bottom sheet shows. remember keeps it across recompositions but
    // not across configuration changes, and it starts as ChooseOperation.
    var operation by remember { mutableStateOf(DishesOperation.ChooseOperation) }

    // Both lambdas receive the same sheet state and coroutine scope. That lets buttons in the
    // content open the sheet and buttons inside the sheet close it.
    BottomSheetHelper(
        sheetContent = { dishOperateState: ModalBottomSheetState, dishOperateScope: CoroutineScope ->
            when (operation) {
                // Cancel-order reason sheet, limited to 100 characters. On confirm, hide() is only
                // launched, so cancelOrder(reason) starts without waiting for the sheet animation
                // to finish.
                DishesOperation.CancelOrder -> {
                    OrderSheet(
                        type = OrderSheetType.CancelOrder,
                        title = stringResource(R.string.print_cancel_order),
                        maxLength = 100,
                        onDismissRequest = {
                            dishOperateScope.launch { dishOperateState.hide() }
                        },
                        onConfirmRequest = { reason ->
                            dishOperateScope.launch { dishOperateState.hide() }
                            viewModel.cancelOrder(reason)
                        }
                    )
                }
                // Initial dish menu, shown after a dish is tapped in the order list.
                DishesOperation.ChooseOperation -> {
                    DishesOperationView(
                        item = viewModel.dishState.value,
                        onCancelProduct = {
                            if (viewModel.checkCancelDishPermission()) {
                                // Only reached when the permission check passes. Changing
                                // operation recomposes the open sheet in place as the return-food
                                // sheet, without closing and reopening it. If the check fails, the
                                // sheet keeps showing this menu.
                                operation = DishesOperation.ReturnFood
                            }
                        },
                        onBack = {
                            dishOperateScope.launch { dishOperateState.hide() }
                        },
                        onDishCancelled = CancelDishAndHide(viewModel, dishOperateScope, dishOperateState)
                    )
                }
                // Reason picker for returning the selected dish. The chosen reason type and text
                // go to returnDishes, with null as the third argument.
                DishesOperation.ReturnFood -> {
                    ReturnFoodSheet(dish = viewModel.dishState.value,
                        onBack = {
                            dishOperateScope.launch { dishOperateState.hide() }
                        },
                        onReasonSelected = { reasonType, reason ->
                            dishOperateScope.launch { dishOperateState.hide() }
                            viewModel.returnDishes(reasonType, reason, null)
                        }
                    )
                }
                // Print choice sheet. The two confirm paths differ only in the print flag passed
                // to confirmOrder.
                DishesOperation.PrintOrder -> {
                    DishOperateSheet(
                        onCancel = {
                            dishOperateScope.launch { dishOperateState.hide() }
                        },
                        onOnlyConfirm = {
                            dishOperateScope.launch { dishOperateState.hide() }
                            viewModel.confirmOrder()
                        },
                        onPrintConfirm = {
                            dishOperateScope.launch { dishOperateState.hide() }
                            viewModel.confirmOrder(print = true)
                        }
                    )
                }
                // Falls back to 1 diner and an empty table number when the view model or table
                // detail has no value yet.
                DishesOperation.PeopleDiningNumber -> {
                    val curDinersNumber = viewModel.numberOfDinersState.value ?: 1
                    val tableNum = viewModel.tableDetailState.value?.table?.table_num ?: ""
                    EditPeopleDiningNumberSheetContentView(
                        curDinersNumber,
                        tableNum,
                        { num ->
                            viewModel.changePeopleDiningNumber(num)
                            // Here the view model is updated before hide() is launched, which is
                            // the reverse of the other sheet handlers. Both run without waiting on
                            // each other.
                            dishOperateScope.launch { dishOperateState.hide() }
                        },
                        dishOperateState,
                        dishOperateScope
                    )
                }
                else -> {}
            }
        },
        content = { dishOperateState: ModalBottomSheetState, dishOperateScope: CoroutineScope ->
            Box(contentAlignment = TopStart) {
                // The second Column is drawn over this one at TopStart, so the 98dp top padding
                // pushes the empty state down beneath it.
                val emptyPadding = PaddingValues(top = 98.dp)
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Start) {
                    // When tableDetail is null, the order list is replaced by EmptyState. Each
                    // dish tap stores the sub-order and dish in the view model, resets operation
                    // to ChooseOperation, then opens the sheet. The reset matters: without it the
                    // sheet would reopen on whatever action was last used.
                    tableDetail?.let {
                        TableDetailOrderListView(
                            withDashedLine = it.isSeatOrder,
                            newOrderIds = viewModel.seatNumbers,
                            currentOrders = it.new_sub_orders,
                            historyOrders = it.his_sub_orders,
                            onDishOperate = { subOrderId, dish ->
                                viewModel.selectDish(subOrderId, dish)
                                operation = DishesOperation.ChooseOperation
                                dishOperateScope.launch { dishOperateState.show() }
                            }
                        )
                    } ?: EmptyState(modifier = Modifier.fillMaxSize().padding(emptyPadding))
                    // The summary is rendered even when tableDetail is null, using an empty id and
                    // 0L amounts. isFeeV2 is called directly on the nullable tableDetail, so that
                    // extension accepts a nullable receiver.
                    OrderFeeSummary(
                        isFeeV2 = tableDetail.isFeeV2,
                        tableId = tableDetail?.id ?: "",
                        isOtherTable = viewModel.isOtherTableState.value,
                        taxes = tableDetail?.fare?.taxes,
                        dishesTaxes = tableDetail?.fare?.dishes_taxes,
                        serviceFee = tableDetail?.fare?.service_fee,
                        packageFee = tableDetail?.fare?.package_fee ?: 0L,
                        paymentTotal = tableDetail?.payment?.paymentInfo?.payable_amount ?: 0L,
                        extraFees = tableDetail?.fare?.additional_costs,
                        total = tableDetail?.fare?.receivable_total ?: 0L,
                        unpaidTotal = tableDetail?.fare?.unpaid_total ?: 0L,
                        onShowInfoTip = {
                            tableDetail?.let { OrderNavigator.openOrderDetail(it.id.orEmpty()) }
                        },
                        onCheckout = {
                            CheckoutClick(viewModel, tableDetail, activity)()
                        }
                    )
                }
                // The top bar and action panel form a second layer stacked above the order list by
                // the Box.
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Start) {
                    AppTopBar(
                        title = tableDetail.tableDisplayName(),
                        titleIcon = if (tableDetail?.flag?.is_urge == true) R.drawable.ic_urge else null,
                        actions = {
                            StatusLabelContent(tableDetail)(this)
                        },
                        onBack = back
                    )
                    // isOrderOpen and isEditable both come from isOrderStillOpen. showUrge is true
                    // only when is_urge is explicitly false, so a null table detail or null flag
                    // gives false.
                    OrderActionPanel(
                        showAddDish = viewModel.canAddDish,
                        showUrge = viewModel.tableDetailState.value?.flag?.is_urge == false,
                        isOrderOpen = viewModel.isOrderStillOpen,
                        onAddDish = TableInfoLauncher(tableDetail, viewModel),
                        onUrge = TableActionClick(viewModel),
                        onPrint = {
                            operation = DishesOperation.PrintOrder
                            dishOperateScope.launch { dishOperateState.show() }
                        },
                        onCheckout = CheckoutClick(viewModel, tableDetail, activity),
                        onTransferSeat = if (viewModel.tableDetailState.value.isSeatOrder) {
                            { RouteNavigator.build("/phone_table/move_dish_select_dish").withSerializable("seat_list", ArrayList(viewModel.chooseSeatItems)).navigation() }
                        } else {
                            // For orders that are not seat orders, the panel gets null instead of
                            // a seat-transfer callback. For seat orders, the callback navigates
                            // with a copy of chooseSeatItems as "seat_list".
                            null
                        },
                        onCancelOrder = if (viewModel.tableDetailState.value.isSeatSplitCheckout) {
                            // When the seat order has been split-checked-out, null is passed, so
                            // no cancel-order callback is provided.
                            null
                        } else {
                            {
                                // The permission check runs on every tap. Operation is set before
                                // show() is launched so the sheet opens on the cancel-order reason
                                // form.
                                if (viewModel.checkCancelOrderPermission()) {
                                    operation = DishesOperation.CancelOrder
                                    dishOperateScope.launch { dishOperateState.show() }
                                }
                            }
                        },
                        onMoveTable = { viewModel.moveTable() },
                        onTransfer = TransferNavigationAction(viewModel),
                        isEditable = viewModel.isOrderStillOpen,
                        dinersNumber = viewModel.numberOfDinersState.value ?: 1,
                        employeeId = viewModel.tableDetailState.value?.employee?.user_id,
                        onEditDiners = {
                            operation = DishesOperation.PeopleDiningNumber
                            dishOperateScope.launch { dishOperateState.show() }
                        }
                    )
                }
            }
            if (viewModel.splitCheckoutDialogVisible.value) {
                // Warns that the order cannot be cancelled because of a split checkout. Confirming
                // clears the flag, then still opens the cancel-order sheet. Dismissing only clears
                // the flag.
                StateTipsDialog(
                    type = StateTipsDialogType.Warning,
                    title = stringResource(R.string.order_can_not_cancel),
                    message = stringResource(R.string.order_has_been_split_checkout),
                    secondaryText = stringResource(R.string.order_cancel_and_mark_paid),
                    cancelText = stringResource(R.string.common_no),
                    confirmText = stringResource(R.string.order_close_order),
                    confirmColor = AppColors.textSecondary(),
                    onDismiss = {
                        viewModel.splitCheckoutDialogVisible.value = false
                    },
                    onConfirm = {
                        viewModel.splitCheckoutDialogVisible.value = false
                        operation = DishesOperation.CancelOrder
                        dishOperateScope.launch { dishOperateState.show() }
                    }
                )
            }
        }
    )
    // Permission-denied dialog. Dismiss and confirm both clear the view-model flag, while cancel
    // does nothing.
    ConfirmDialog(
        visible = viewModel.permissionDeniedDialogVisible,
        title = stringResource(R.string.table_insufficient_permissions),
        onDismiss = { viewModel.permissionDeniedDialogVisible = false },
        onConfirm = { viewModel.permissionDeniedDialogVisible = false },
        onCancel = {}
    )
    // Shown while the printer-not-connected flag is set. Confirm clears the flag and then opens
    // the printer connection flow through PrinterRouter.
    if (viewModel.printerNotConnectedState.value) {
        StateTipsDialog(
            type = StateTipsDialogType.Warning,
            title = stringResource(R.string.print_failed_title),
            message = stringResource(R.string.printer_not_connected),
            confirmText = stringResource(R.string.to_connect),
            onDismiss = {
                viewModel.printerNotConnectedState.value = false
            },
            onConfirm = {
                viewModel.printerNotConnectedState.value = false
                PrinterRouter.toConnectPrinter()
            }
        )
    }
    // Toast that stays composed while printingState is true. Its own dismiss callback resets the
    // flag.
    if (viewModel.printingState.value) {
        MessageToast(
            message = stringResource(R.string.printing),
            onDismiss = {
                viewModel.printingState.value = false
            }
        )
    }
    // Move-table success toast. Resetting the flag on dismiss stops it from reappearing on the
    // next recomposition.
    if (viewModel.moveTableSuccessState.value) {
        MessageToast(
            message = stringResource(R.string.move_table_success),
            onDismiss = {
                viewModel.moveTableSuccessState.value = false
            }
        )
    }
}
