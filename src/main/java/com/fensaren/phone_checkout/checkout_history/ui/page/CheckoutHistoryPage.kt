/*
 * The history screen is a top bar with back and a body chosen by the view model's load state. That
 * body is a spinner, the list of checkout records, a load-failed message, or the no-data message
 * for every other state, NoLoading and Empty among them.
 */
package com.fensaren.phone_checkout.checkout_history.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.checkout.calc.PaymentChannelUtils
import app.format.MoneyFormatter
import com.blankj.utilcode.util.TimeUtils
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout_history.view_model.CheckoutHistoryViewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.LoadingIndicator
import theme.AppColors
import theme.AppTypography

@Composable
fun CheckoutHistoryPage(onBack: () -> Unit) {
    // Inside the activity's setContent the owner is the activity, so this resolves to the instance
    // the activity already asked to load.
    val vm: CheckoutHistoryViewModel = viewModel()
    Column(Modifier.fillMaxSize().background(AppColors.background())) {
        AppTopBar(title = stringResource(R.string.checkout_history_title), onBack = onBack)
        // Reading loadState.value here makes the body recompose whenever the view model moves
        // between states.
        when (vm.loadState.value) {
            LoadState.Loading -> LoadingIndicator(Modifier.fillMaxSize())
            LoadState.Completed -> LazyColumn(Modifier.fillMaxSize().background(AppColors.surface())) {
                // historyList is a snapshot state list, so a reload's clear and add redraw the
                // items.
                items(vm.historyList) { CheckoutHistoryItem(it) }
            }
            LoadState.Error -> EmptyState(Modifier.fillMaxSize().padding(top = 64.dp), stringResource(R.string.common_load_failed_retry))
            else -> EmptyState(Modifier.fillMaxSize().padding(top = 64.dp), stringResource(R.string.common_no_data_yet))
        }
    }
}

@Composable
private fun CheckoutHistoryItem(item: CheckoutHistoryModel) {
    Column(Modifier.fillMaxWidth().padding(16.dp, 12.dp)) {
        Row(Modifier.fillMaxWidth()) {
            // The channel name is built from pay_channel, or from an empty string when it is null.
            // The amount shows 0 with its symbol when missing.
            Text(PaymentChannelUtils.buildPayChannelName(item.pay_channel.orEmpty()), Modifier.weight(1f), style = AppTypography.body().copy(color = AppColors.textPrimary()))
            Text(MoneyFormatter.formatWithSymbol(item.amount ?: 0L), style = AppTypography.amount().copy(color = AppColors.textPrimary()))
        }
        // The second line is the record id, then two spaces and the creation time when create_at
        // is set. TimeUtils.millis2String reads create_at as milliseconds.
        Text(item.checkout_record_id.orEmpty() + (item.create_at?.let { "  " + TimeUtils.millis2String(it) } ?: ""),
            style = AppTypography.caption().copy(color = AppColors.textSecondary()))
    }
    // The divider follows every item and is inset 16dp from the start.
    Divider(Modifier.padding(start = 16.dp), color = AppColors.divider())
}
