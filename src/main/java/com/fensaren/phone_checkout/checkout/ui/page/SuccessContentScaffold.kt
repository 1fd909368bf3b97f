/*
 * Lays out the checkout screen: a top bar, an optional fee bar, a split-checkout body, and two
 * confirm dialogs driven by view-model flags. The constructor holds one sheet state and scope that
 * are handed to the view model, and a second pair for the split order sheet. drawScaffold takes
 * the menu sheet pair used by the top bar, the seat split page and the discount dialog. The
 * order's seat flags and the current split type decide both which body appears and whether the fee
 * bar shows. Confirming the discount dialog starts the split order result launcher for the current
 * order.
 */
package com.fensaren.phone_checkout.checkout.ui.page

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.fensaren.data.order.model.detail.isSeatOrder
import com.fensaren.data.order.model.detail.isSeatSplitCheckoutBySeat
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_checkout.checkout.ui.view.FeeCheckoutView
import com.fensaren.phone_checkout.checkout.ui.view.SplitOrderSheet
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_checkout.split_order.model.SplitOrderResultModel
import com.fensaren.phone_common.ui.view.ConfirmDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import theme.AppColors

class SuccessContentScaffold(
    private val model: CheckoutViewModel,
    private val sheetState: ModalBottomSheetState,
    private val scope: CoroutineScope,
    private val onBack: () -> Unit,
    private val scope1: CoroutineScope,
    private val sheetState1: ModalBottomSheetState,
    private val launcher: ManagedActivityResultLauncher<String, SplitOrderResultModel?>,
) {
    @Composable
    fun drawScaffold(
        menuState: ModalBottomSheetState,
        menuScope: CoroutineScope
    ) {
        // Runs on every recomposition and hands the view model this instance's sheet state and
        // scope, not the menu pair passed to drawScaffold.
        model.setBottomSheetState(sheetState)
        model.setPaymentScope(scope)

        Scaffold(modifier = Modifier.fillMaxSize(), topBar = {
            SheetContentComposable(model, onBack, menuScope, menuState).content()
        }, bottomBar = {
            if ((!model.orderDetail.isSeatOrder || model.splitOrderType.value == SplitOrderType.none) && !model.orderDetail.isSeatSplitCheckoutBySeat
            ) {
                FeeCheckoutView()
            }
        }, backgroundColor = AppColors.background(), content = { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.TopStart
            ) {
                // Seat orders already in a split mode, or marked for split checkout by seat, get
                // the seat page driven by the menu sheet instead.
                if ((model.orderDetail.isSeatOrder && model.splitOrderType.value != SplitOrderType.none) || model.orderDetail.isSeatSplitCheckoutBySeat
                ) {
                    SeatSplitCheckoutPage(sheetState = menuState)
                } else {
                    SplitOrderSheet(scope = scope1, sheetState = sheetState1)
                }
            }
        })
        // Visibility follows model.isDiscountPermissionDenied. Confirm and dismiss both clear the
        // flag, while cancel does nothing.
        val isSplitable = model.isDiscountPermissionDenied()
        ConfirmDialog(
            visible = isSplitable,
            message = stringResource(R.string.permission_insufficient),
            onConfirm = {
                model.setDiscountPermissionDenied(false)
            },
            onDismiss = {
                model.setDiscountPermissionDenied(false)
            },
            onCancel = NoOpAction)

        // The dialog is composed only while this flag is set, and all three callbacks clear it, so
        // any choice closes the dialog.
        if (model.discountDialogVisible.value) {
            ConfirmDialog(
                visible = true,
                message = stringResource(R.string.pay_special_discounts_clear_tips),
                onConfirm = {
                    val orderId = model.orderDetail?.id ?: ""
                    launcher.launch(orderId)
                    menuScope.launch {
                        // hide() suspends while the sheet animates, so it runs in menuScope, and
                        // the flag below is cleared without waiting for it.
                        menuState.hide()
                    }
                    model.discountDialogVisible.value = false
                },
                onDismiss = {
                    model.discountDialogVisible.value = false
                },
                onCancel = {
                    model.discountDialogVisible.value = false
                }
            )
        }
    }
}
