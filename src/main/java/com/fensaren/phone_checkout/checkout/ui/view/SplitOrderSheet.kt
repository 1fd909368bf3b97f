/*
 * Shows the bill being paid in a split. An AA split replaces the whole view with a seat list. Any
 * other split gets a fee summary taken from the view model's seat fee calculator and its payable
 * result, plus a link that opens the payment history sheet. SeatCheckoutHistoryView lists the pay
 * records behind that link, and SplitSheetButtonView is a plain back button. All three call
 * viewModel(), so under one ViewModelStoreOwner they read the same CheckoutViewModel and the same
 * order.
 */
package com.fensaren.phone_checkout.checkout.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.MoneyFormatter
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.data.checkout.fee.model.getName
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.model.SplitOrderType
import com.fensaren.phone_checkout.checkout.ui.page.SeatListBuilder
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.ui.view.ActionButton
import com.fensaren.phone_common.ui.view.ButtonSize
import com.fensaren.phone_common.ui.view.ButtonStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppTypography

/**
 * The bill being paid: its fees (or, split evenly, the shares), and the payments made so far,
 * which open in the sheet of [sheetState].
 */
@Composable
fun SplitOrderSheet(scope: CoroutineScope, sheetState: ModalBottomSheetState) {
    val vm: CheckoutViewModel = viewModel()
    // The AA case returns early, so neither the fee summary nor the history link is composed for
    // it. Whatever SeatListBuilder(vm) returns serves as the lazy list's content.
    if (vm.splitOrderType.value == SplitOrderType.AA) {
        LazyColumn(Modifier.fillMaxSize(), content = SeatListBuilder(vm))
        return
    }
    // The calculator and its payable result are rebuilt on every recomposition, so the summary
    // follows the view model's current state without being cached here.
    val calculator = vm.getFeeCalculatorForSeat()
    val result = calculator.buildPayableResult()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).background(AppColors.surface()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // When the calculator has no service fee cost, the service fee name falls back to the
        // common string. A null calcTaxModel leaves the tax name null and the tax amount 0.
        CheckoutFeeInfoView(
            subtotalAmount = calculator.getDishesSubtotal(),
            productAmount = calculator.getDishesSubtotal(),
            orderDiscountName = stringResource(R.string.pay_order_discount),
            orderDiscountAmount = vm.discountAmount.value,
            serviceFeeName = calculator.getServiceFeeCost()?.name ?: stringResource(R.string.common_service_fee),
            serviceFeeAmount = result.service_fee.total,
            unpaidAdditionalCostList = vm.getAdditionalCostList(),
            temporaryChargeList = vm.getAdditionalCharges(),
            packingFee = vm.getPackageFee(),
            taxName = result.calcTaxModel?.getName(),
            taxAmount = result.calcTaxModel?.taxAmount ?: 0L,
            taxList = result.calcTaxModelList,
            roundDownAmount = vm.roundDownPrice.value,
            onRoundDownClick = { vm.handleRoundDown() },
            payableOverride = vm.getSplitAmount(), // the amount paid, as the pay row shows it; a state read, so the summary follows the dishes' special discounts
            readOnly = false,
        )
        // The link shows only when the order's payment has at least one pay record. A null order
        // detail, a null payment or an empty record list all hide it.
        if (!vm.orderDetail.getPayment()?.pay_records.isNullOrEmpty()) {
            // ModalBottomSheetState.show suspends, so the tap launches it in the caller's scope
            // rather than calling it directly.
            Text(stringResource(R.string.checkout_history_title), Modifier.clickableNoIndication { scope.launch { sheetState.show() } },
                style = AppTypography.body().copy(color = AppColors.accent()))
        }
    }
}

/** The payments already made on the order. */
@Composable
fun SeatCheckoutHistoryView(onClose: () -> Unit) {
    val vm: CheckoutViewModel = viewModel()
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.checkout_history_title), style = AppTypography.title().copy(color = AppColors.textPrimary()))
        // Each record is one line: the seat number and two spaces when there is one, then the
        // payable amount with its symbol (0 when missing). Seat "A2" with 1500 gives "A2  "
        // followed by the formatted 1500.
        vm.orderDetail.getPayment()?.pay_records.orEmpty().forEach { record ->
            Text((record.seat_number?.let { "$it  " } ?: "") + MoneyFormatter.formatWithSymbol(record.payable_amount ?: 0L),
                style = AppTypography.body().copy(color = AppColors.textPrimary()))
        }
        // Confirm only calls onClose, so hiding the sheet is up to the caller.
        ActionButton(Modifier.fillMaxWidth(), stringResource(R.string.common_confirm), ButtonStyle.OutlineAccent, ButtonSize.Dialog, onClick = onClose)
    }
}

/** Closes the fee sheet of a seat split. */
@Composable
fun SplitSheetButtonView(onClick: () -> Unit) {
    // The button does nothing but call onClick, so the caller decides what closing the sheet
    // means.
    ActionButton(Modifier.fillMaxWidth().padding(16.dp), stringResource(R.string.common_back), ButtonStyle.OutlineAccent, ButtonSize.Dialog, onClick = onClick)
}
