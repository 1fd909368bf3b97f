/*
 * Builds the fee checkout screen in Compose. feeV2CheckoutPage picks the main content from the
 * view model's page load state, then layers dialogs, toasts and loading overlays on top. Each
 * layer shows only while its flag or value in CheckoutViewModel allows it. Every composable here
 * gets the view model through viewModel(), so they all read and write the one instance held by the
 * nearest ViewModelStoreOwner, and user actions mostly flip its state values, which drives
 * recomposition. Once loaded, showCheckoutSuccessContent nests two bottom-sheet helpers and wires
 * the split-order and temporary-charge activity results back into that view model.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.ui.view.CheckoutLoadingView
import com.fensaren.phone_checkout.checkout.ui.view.CheckoutSuccessDialog
import com.fensaren.phone_checkout.checkout.ui.view.PaymentMethodSheet
import com.fensaren.phone_checkout.checkout.ui.view.PaymentSuccessTipsDialog
import com.fensaren.phone_checkout.checkout.ui.view.PaymentWaitingView
import com.fensaren.phone_checkout.checkout.ui.view.SelectionDialog
import com.fensaren.phone_checkout.checkout.ui.view.WanDeviceListView
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_checkout.split_order.contract.SplitOrderContract
import com.fensaren.phone_checkout.temporary_price.contract.TemporaryChargeContract
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_common.ui.view.ButtonSize
import app.format.MoneyFormatter
import com.fensaren.phone_common.ui.view.ButtonArrangement
import com.fensaren.phone_common.ui.view.ConfirmDialog
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_common.ui.view.MessageToast
import com.fensaren.phone_common.ui.view.StateTipsDialog
import com.fensaren.phone_common.ui.view.StateTipsDialogType
import com.fensaren.phone_common.ui.view.MessageToast
import app.navigation2.RoutePaths
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import printer.PrinterRouter
import util.isTrue
import kotlinx.coroutines.launch

/**
 * 结账数据加载完成后的页面内容
 */
@Composable
private fun showCheckoutSuccessContent() {
    // Same instance as the one in feeV2CheckoutPage, because both ask the same
    // ViewModelStoreOwner; both launchers below write their results into it.
    val vm: CheckoutViewModel = viewModel()
    // The split contract is built from vm.getPayable(). A null result leaves the order untouched;
    // any other result goes to applySplitOrder.
    val splitLauncher = rememberLauncherForActivityResult(
        SplitOrderContract(vm.getPayable())
    ) { result ->
        if (result == null) return@rememberLauncherForActivityResult
        vm.applySplitOrder(result)
    }
    // Works like the split launcher: a null result is ignored, and anything else is handed to
    // applyTemporaryCharges.
    val chargesLauncher = rememberLauncherForActivityResult(
        TemporaryChargeContract()
    ) { result ->
        if (result == null) return@rememberLauncherForActivityResult
        vm.applyTemporaryCharges(result)
    }
    // The cast requires the page to be hosted directly by an Activity; any other context throws
    // ClassCastException here.
    val context = LocalContext.current as Activity
    // Back always reports RESULT_OK before finishing, whether or not a payment went through; the
    // same lambda is also passed as onDismiss below.
    val onBack = {
        context.setResult(Activity.RESULT_OK)
        context.finish()
    }
    // Back is intercepted only while this content is composed, which means only while
    // pageLoadState is Completed.
    BackHandler(onBack = onBack)
    // The outer helper hosts the sheet from FeeV2CheckoutPageLambdas, and its state and scope are
    // handed down to CheckoutSuccessTipsLambda. The inner helper hosts the tips sheet built by
    // TipsSheetContent and passes its own state and scope to the same lambda.
    BottomSheetHelper(
        sheetContent = { state, scope -> FeeV2CheckoutPageLambdas.sheetContent(state, scope) },
        content = { seatCheckoutHistoryState, seatCheckoutHistoryScope ->
            BottomSheetHelper(
                sheetContent = { sheetState, scope ->
                    TipsSheetContent(vm, context).tipsSheetContent(sheetState, scope)
                },
                content = { tipsState, tipsScope ->
                    CheckoutSuccessTipsLambda(
                        viewModel = vm,
                        chargesLauncher = chargesLauncher,
                        activity = context,
                        splitLauncher = splitLauncher,
                        onDismiss = onBack,
                        scope = seatCheckoutHistoryScope,
                        sheetState = seatCheckoutHistoryState,
                    )(tipsState, tipsScope)
                }
            )
            if (vm.getSubmitting().value) CheckoutLoadingView()
            if (vm.getPayStatusMessage().value.isNotBlank()) showCheckoutFailedDialog()
            if (!vm.paymentMethod.value.isBlank()) PaymentMethodSheet()
            showCheckoutFailedToast(vm.checkoutFailedToastVisible.value) { vm.checkoutFailedToastVisible.value = false }
        }
    )
}

@Composable
fun feeV2CheckoutPage() {
    val vm: CheckoutViewModel = viewModel()
    // Same Activity cast as in the success content; it fails for a non-Activity host.
    val context = LocalContext.current as Activity

    // pageLoadState decides the main content. Any state other than Loading or Completed shows the
    // empty state. The separate loadState further down adds a dimmed overlay on top.
    when (vm.pageLoadState.value) {
        LoadState.Loading -> LoadingIndicator(Modifier.fillMaxSize())
        LoadState.Completed -> showCheckoutSuccessContent()
        else -> EmptyState(Modifier.fillMaxSize().padding(top = 64.dp))
    }
    // Printer warning: both buttons first clear printerWarningState so the dialog goes away; only
    // confirm then routes to the printer connection screen.
    if (vm.printerWarningState.value) StateTipsDialog(
        StateTipsDialogType.Warning,
        stringResource(R.string.print_failed_title),
        stringResource(R.string.printer_not_connected),
        confirmText = stringResource(R.string.to_connect),
        onConfirm = {
            vm.printerWarningState.value = false
            PrinterRouter.toConnectPrinter()
        },
        onDismiss = {
            vm.printerWarningState.value = false
        }
    )

    // The printing toast clears printingState on dismiss, so it shows once per time the flag is
    // set.
    if (vm.printingState.value) MessageToast(
        stringResource(R.string.printing),
        onDismiss = { vm.printingState.value = false }
    )

    // Composed after the main content and the printer dialogs, with black at alpha 0.6, so it dims
    // whatever the page shows beneath it.
    if (vm.getLoadState().value == LoadState.Loading) LoadingIndicator(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(0.6f))
    )

    // Composed whatever pageLoadState is, so terminal and device dialogs can appear over the
    // loading indicator or the empty state too.
    showCheckoutPageTopLayerView()

    // No dismiss handler is passed, so this call site never clears printerStatusText; the toast
    // stays until something else blanks the text.
    if (vm.printerStatusText.value.isNotBlank()) MessageToast(vm.printerStatusText.value)

    // Both conditions must hold: checkout is marked completed and getPaymentSuccessDialogTips()
    // returns non-null. Inside run, unqualified names such as amount, payTime and isClosed resolve
    // first against the returned object.
    if (vm.getCheckoutCompleted().value) vm.getPaymentSuccessDialogTips()?.run {
        PaymentSuccessTipsDialog(
            amount = amount,
            payMethod = payMethod,
            payChannel = payChannel,
            terminalInvoiceNumber = terminalInvoiceNumber,
            payTime = payTime,
            transactionNumber = transactionNumber,
            onClose = { vm.hideOfflinePaySuccessDialog(isClosed) }
        )
    }

    // Driven by getLoading(), which is separate from both pageLoadState and getLoadState().
    if (vm.getLoading().value) CheckoutSuccessDialog()

    // The result of a payment: the amount paid and the change due; its confirm moves on, to what
    // is left of the order or out of the paid one.
    ConfirmDialog(
        visible = vm.checkoutResultVisible.value,
        title = stringResource(R.string.order_paid),
        message = "${stringResource(R.string.print_total_received)} ${MoneyFormatter.formatWithSymbol(vm.paidAmount.value)}\n" +
            "${stringResource(R.string.new_print_change)} ${MoneyFormatter.formatWithSymbol(vm.getSplitAmountState().value)}",
        confirmText = stringResource(R.string.common_confirm),
        buttonArrangement = ButtonArrangement.Single,
        onConfirm = vm::checkoutSuccessConfirmDialogOnConfirm,
        onDismiss = {}
    )

    // The visible argument repeats the outer check. Select passes the choice with -1L to
    // inputTipsWhenSwipeCard and does not leave swipe mode here. Cancel leaves the mode and sets
    // checkout completed, which lets the success dialog above appear. Confirm leaves the mode and
    // enables tips. If coroutineScope is null, nothing is launched.
    if (vm.isSwipeCardMode()) SelectionDialog(
        visible = vm.isSwipeCardMode(),
        onSelect = { vm.inputTipsWhenSwipeCard(context, it, -1L) },
        onCancel = {
            vm.setIsSwipeCardMode(false)
            vm.getCheckoutCompleted().value = true
        },
        onConfirm = {
            vm.setIsSwipeCardMode(false)
            vm.setTipsEnabled(true)
            vm.coroutineScope?.launch {
                ShowSheetSuspend(vm)
            }
        },
        onDismiss = {}
    )

    // Same structure as the swipe-card tips dialog: each action calls
    // setIsDeJaVooSwipeCardMode(false) first.
    if (vm.isDeJaVooSwipeCardMode()) SelectionDialog(
        visible = vm.isDeJaVooSwipeCardMode(),
        onSelect = {
            vm.setIsDeJaVooSwipeCardMode(false)
            vm.inputDeJaVooTipsWhenSwipeCard(it, -1L)
        },
        onCancel = {
            vm.setIsDeJaVooSwipeCardMode(false)
            vm.getCheckoutCompleted().value = true
        },
        onConfirm = {
            vm.setIsDeJaVooSwipeCardMode(false)
            vm.setTipsEnabled(true)
            vm.coroutineScope?.launch {
                // Here confirm launches ShowCheckoutSheetAction, where the swipe-card dialog
                // launches ShowSheetSuspend; onSelect passes no context.
                ShowCheckoutSheetAction(vm)
            }
        },
        onDismiss = {}
    )
}

@Composable
private fun showCheckoutPageTopLayerView() {
    // Same shared view model as the rest of the page.
    val vm: CheckoutViewModel = viewModel()
    val context = LocalContext.current as Activity
    // Switching terminals is offered only with more than one device: two devices give true, one
    // gives false. The switch action only sets a flag in the view model.
    if (vm.payDevicesVisible.value) PaymentWaitingView(
        canSwitchTerminal = vm.payDevices.size > 1,
        onSwitchTerminal = { vm.setSwitchTerminal(true) }
    )

    // getLoadingDeviceList() is the flag for the terminal chooser; cancel and confirm both lower
    // it before anything else.
    if (vm.getLoadingDeviceList().value) {
        WanDeviceListView(
            title = stringResource(R.string.ghl_pay_choose_terminal),
            devices = vm.payDevices,
            currentDeviceId = vm.currentDeviceId,
            defaultDeviceId = vm.defaultDeviceId,
            onCancel = { vm.getLoadingDeviceList().value = false },
            onConfirm = { device, offlineMode, tipsEnabled ->
                vm.getLoadingDeviceList().value = false
                if (vm.getPayEnabled().value) {
                    // While payment is still enabled, the first confirm disables it and stores the
                    // device id together with the offline and tips choices. A device whose
                    // is_need_cancel is true is then checked out with true as the third argument;
                    // any other device opens the cancel-before-tips confirm below. When payment is
                    // already disabled, the chosen device is checked out directly with false.
                    vm.getPayEnabled().value = false
                    // currentPayText holds a device id at this point, and the confirm below reads
                    // it back as the device to check out.
                    vm.currentPayText = device.device_id
                    vm.setOfflineMode(offlineMode)
                    vm.setTipsEnabled2(tipsEnabled)
                    // isTrue() turns the device flag into a Boolean, so the device is checked out
                    // at once only when that flag reads true.
                    if (device.is_need_cancel.isTrue()) vm.deviceCheckout(
                        context,
                        device.device_id,
                        true,
                        offlineMode,
                        tipsEnabled
                    )
                    else vm.getExpandedState().value = true
                } else vm.deviceCheckout(
                    context,
                    device.device_id,
                    false,
                    offlineMode,
                    tipsEnabled
                )
            }
        )
    }

    // getExpandedState() gates this confirm. Confirm checks out the saved device with false as the
    // third argument, cancel reopens the terminal chooser, and dismiss just closes the dialog.
    if (vm.getExpandedState().value) {
        ConfirmDialog(
            visible = vm.getExpandedState().value,
            message = stringResource(R.string.cancel_payment_before_tips),
            cancelText = stringResource(R.string.cancel_shift),
            confirmText = stringResource(R.string.have_cancelled_payment),
            onConfirm = {
                vm.getExpandedState().value = false
                vm.deviceCheckout(
                    context,
                    vm.currentPayText,
                    false,
                    vm.isCreditCardFeeEnabled(),
                    vm.isServiceFeeIncluded()
                )
            },
            onCancel = {
                vm.getExpandedState().value = false
                vm.getLoadingDeviceList().value = true
            },
            onDismiss = {
                vm.getExpandedState().value = false
            }
        )
    }

    // Shown while the terminal is being switched; the false argument offers no further switching.
    if (vm.shiftingTerminal.value) PaymentWaitingView(stringResource(R.string.shifting_terminal), false)

    // Always composed, with visibility taken from getPaxStoreUnavailable(). Every exit clears the
    // flag, and confirm first opens the terminal settings.
    ConfirmDialog(
        visible = vm.getPaxStoreUnavailable().value,
        title = stringResource(R.string.checkout_failed),
        message = stringResource(R.string.payment_terminal_pay_before_add),
        messageStyle = AppTypography.subtitle().copy(color = AppColors.textSecondary()),
        confirmText = stringResource(R.string.payment_terminal_add_now),
        onConfirm = {
            RoutePaths.openTerminalSetting()
            vm.getPaxStoreUnavailable().value = false
        },
        onCancel = {
            vm.getPaxStoreUnavailable().value = false
        },
        onDismiss = {
            vm.getPaxStoreUnavailable().value = false
        }
    )
}

@Composable
private fun showCheckoutFailedToast(show: Boolean, onDismiss: () -> Unit) {
    // fadeIn starts from alpha 0.1 instead of fully transparent.
    AnimatedVisibility(
        visible = show,
        enter = fadeIn(initialAlpha = 0.1f),
        exit = fadeOut(),
    ) {
        // The content is composed only while visible or fading out. The effect is keyed on show,
        // so it restarts if show changes while the content is still composed. The caller's
        // onDismiss sets checkoutFailedToastVisible to false, which starts the fade-out.
        LaunchedEffect(show) {
            // DelayedToastSuspend is built with onDismiss and invoked at once inside the effect's
            // coroutine. If the content leaves composition, that coroutine is cancelled along with
            // it.
            DelayedToastSuspend(onDismiss)()
        }
        // The Box fills the screen so the panel can be centred; the child's own Alignment.Center
        // overrides the Box's TopStart.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Rounded panel in black at alpha 0.6 with 16dp padding, holding a 44dp icon above the
            // failure caption.
            Column(
                modifier = Modifier.align(Alignment.Center)
                    .clip(AppShapes.dialog())
                    .background(Color.Black.copy(0.6f))
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_toast_failed),
                    contentDescription = null,
                    modifier = Modifier.size(44.dp)
                )
                Text(
                    text = stringResource(R.string.checkout_failed),
                    style = AppTypography.caption().copy(color = Color.White)
                )
            }
        }
    }
}

@Composable
private fun showCheckoutFailedDialog() {
    // Reads and clears the same pay status message that its caller, showCheckoutSuccessContent,
    // checks before composing this dialog.
    val vm: CheckoutViewModel = viewModel()
    // Tapping outside and pressing the confirm button both blank the message, which removes the
    // dialog on the next recomposition. usePlatformDefaultWidth = false lets the fixed 320dp width
    // take effect.
    Dialog(
        onDismissRequest = { vm.getPayStatusMessage().value = "" },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The card is 320dp wide and at most 388dp tall, with 16dp horizontal and 24dp vertical
        // padding.
        Column(
            modifier = Modifier
                .width(320.dp)
                .heightIn(max = 388.dp)
                .clip(AppShapes.dialog())
                .background(Color.White)
                .padding(16.dp, 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Image(
                painter = painterResource(R.drawable.ic_common_dialog_warning),
                contentDescription = null,
                modifier = Modifier.size(44.dp)
            )
            Text(
                text = stringResource(R.string.checkout_failed),
                style = AppTypography.title().copy(color = AppColors.textPrimary())
            )
            Text(
                text = vm.getPayStatusMessage().value,
                style = AppTypography.body().copy(color = AppColors.textSecondary())
            )
            if (vm.errorMessages.isNotEmpty()) {
                // With weight(1f, fill = false), the error list takes only the height left inside
                // the 388dp cap, up to its content size, and scrolls beyond that, so the confirm
                // button stays inside the card.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f, fill = false)
                        .clip(AppShapes.small())
                        .background(AppColors.surface())
                        .verticalScroll(rememberScrollState())
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Numbering is one-based: the item at index 0 is shown as "1. " followed by
                    // its text.
                    vm.errorMessages.forEachIndexed { index, item ->
                        Text(
                            text = "${index + 1}. $item",
                            style = AppTypography.body().copy(color = AppColors.textPrimary())
                        )
                    }
                }
            }
            // Confirm has the same effect as tapping outside: it blanks the pay status message.
            ActionButton(
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                text = stringResource(R.string.common_confirm),
                size = ButtonSize.Large,
                onClick = { vm.getPayStatusMessage().value = "" }
            )
        }
    }
}
