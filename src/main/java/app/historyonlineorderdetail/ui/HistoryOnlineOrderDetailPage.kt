/*
 * Shows the detail screen for a past online order, driven by the observable state of
 * HistoryOnlineOrderDetailViewModel. The top-level page picks a loading indicator, the order
 * content or an empty state from the page load state. It then adds an action-loading scrim, a
 * cancel confirmation dialog and a cancel success toast, each gated by its own model flag. The
 * content wraps a Scaffold in a bottom sheet that offers print choices and shows print failure or
 * success feedback. Each composable gets its model through viewModel(), so all of them share one
 * instance when they resolve to the same ViewModelStoreOwner.
 */
package app.historyonlineorderdetail.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.order.view.PrintOrderSheet
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_common.ui.view.MessageToast
import com.fensaren.phone_common.ui.view.StateTipsDialog
import com.fensaren.phone_common.ui.view.StateTipsDialogType
import com.fensaren.phone_order.R
import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import navigation.NavigationRouter

@Composable
fun HistoryOnlineOrderDetailPage(routerEnable: Boolean) {
    // The cast assumes the page is hosted directly in an Activity and throws ClassCastException
    // otherwise; the activity is needed only to finish it when the router is off.
    val activity = LocalContext.current as Activity
    val model: HistoryOnlineOrderDetailViewModel = viewModel()
    val pageState = model.pageLoadState.value
    val actionState = model.actionLoadState.value

    // This is the single exit path: system back, the top bar's back action and the cancel success
    // toast all call it. routerEnable picks between popping the router stack and finishing the
    // whole activity.
    fun navigateBack() {
        if (routerEnable) {
            NavigationRouter.goBack()
        } else {
            activity.finish()
        }
    }

    // Intercepting system back sends it through navigateBack, so router mode pops a route instead
    // of the activity closing by default.
    BackHandler(onBack = ::navigateBack)

    // Any state other than Loading or Completed, such as a failed load, falls to the empty state
    // with 64dp of top padding.
    when (pageState) {
        LoadState.Loading -> LoadingIndicator(modifier = Modifier.fillMaxSize())
        LoadState.Completed -> PageContentView(::navigateBack)
        else -> EmptyState(modifier = Modifier.fillMaxSize().padding(top = 64.dp))
    }
    // This is emitted after the page content and is tied to actionLoadState, not pageLoadState, so
    // a running action shows a 60% black scrim without replacing the loaded content.
    if (actionState == LoadState.Loading) {
        LoadingIndicator(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)))
    }
    // The dialog stays as long as cancelAllowedState is true; its own dismiss handler sets the
    // flag back to false.
    if (model.cancelAllowedState.value) {
        CancelConfirmDialog()
    }
    // On dismiss, the flag is cleared before navigating, so the toast is not composed again.
    // delayedLaunchCoroutine then runs in the scope remembered here.
    if (model.cancelDoneState.value) {
        val scope = rememberCoroutineScope()
        MessageToast(
            message = stringResource(R.string.order_cancel_success),
            onDismiss = {
                model.cancelDoneState.value = false
                navigateBack()
                scope.launch { delayedLaunchCoroutine() }
            })
    }
}

@Composable
private fun PageContentView(onBack: () -> Unit) {
    val model: HistoryOnlineOrderDetailViewModel = viewModel()
    val orderModel = model.orderDetailState.value
    // The print option is enabled only when an order has loaded and the model reports
    // printerEnabled.
    val isPrinterEnable = orderModel != null && model.printerEnabled
    // This is true only when an order exists and its is_urge is false. A null order makes the
    // comparison null == false, which yields false.
    val isUrge = orderModel?.is_urge == false
    // BottomSheetHelper passes the same sheet state and scope to both lambdas, so the top bar and
    // the print actions work on one sheet.
    BottomSheetHelper(
        sheetContent = { state, scope ->
            PrintOrderSheet(
                onDismissRequest = LaunchHideSheetAction(scope, state),
                onPrintBill = SelectOrderTabAction(model, scope, state),
                onPrintKitchen = SelectKitchenTabAction(model, scope, state),
                billText = stringResource(R.string.printer_delivery_order_receipt))
        },
        content = { state, scope ->
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                topBar = {
                    PageContentStatusView(orderModel, onBack, isPrinterEnable, isUrge, scope, state, model)
                },
                bottomBar = {
                    PlatformDeliveryContent(orderModel, model)
                },
                backgroundColor = AppColors.pageBackground(),
            ) { paddingValues ->
                OrderDetailPageContent(orderModel, model).Content(paddingValues)
            }
            if (model.printFailureState.value) {
                // The dialog is shown while printFailureState is true; confirm and dismiss go to
                // two separate handlers built from the model.
                StateTipsDialog(
                    type = StateTipsDialogType.Warning,
                    title = stringResource(id = R.string.print_failed_title),
                    message = stringResource(id = R.string.printer_not_connected),
                    confirmText = stringResource(id = R.string.to_connect),
                    onConfirm = ResetFlagAndLogAction(model),
                    onDismiss = ResetFlagAction(model))
            }

            if (model.printSuccessState.value) {
                // The toast appears while printSuccessState is true, and its dismiss handler is
                // built from the model.
                MessageToast(
                    message = stringResource(id = R.string.printing),
                    onDismiss = ResetSecondFlagAction(model)
                )
            }
        })

}

/**
 * The dialog fetches the shared model itself rather than taking parameters. Tapping outside it
 * clears cancelAllowedState, which removes it from composition.
 */
@Composable
private fun CancelConfirmDialog() {
    val model: HistoryOnlineOrderDetailViewModel = viewModel()
    Dialog(
        onDismissRequest = { model.cancelAllowedState.value = false })
    {
        // The width is fixed at 320dp and the height is capped at 388dp, so long tip text cannot
        // grow the dialog past that size.
        Column(
            modifier = Modifier
                .width(320.dp)
                .heightIn(max = 388.dp)
                .clip(AppShapes.dialogShape())
                .background(Color.White)
                .padding(horizontal = 16.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_common_dialog_warning),
                contentDescription = null,
                modifier = Modifier.size(44.dp)
            )

            Text(
                text = stringResource(id = R.string.order_cancel_delivery_order_tips),
                style = AppTypography.body().copy(color = AppColors.textPrimary()),
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons get weight 1f, so they split the row's width equally after the 12dp
                // gap, each with 16dp above it.
                val commonModifier = Modifier.weight(1f).padding(top = 16.dp)

                ActionButton(
                    modifier = commonModifier,
                    text = stringResource(id = R.string.common_cancel),
                    size = ButtonSize.Large,
                    style = ButtonStyle.OutlineAccent,
                    onClick = ClearLoadingFlagAction(model)
                )

                // The confirm button passes the model to RefreshOrderAction, while the cancel
                // button passes it to ClearLoadingFlagAction.
                ActionButton(
                    modifier = commonModifier,
                    text = stringResource(id = R.string.common_confirm),
                    size = ButtonSize.Large,
                    onClick = RefreshOrderAction(model)
                )
            }
        }
    }
}
