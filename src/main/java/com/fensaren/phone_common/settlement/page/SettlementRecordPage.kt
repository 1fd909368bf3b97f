/*
 * Shows the shop's closed-batch records as a paged list under a top bar, or an empty state. The
 * view model's paging flow is collected here and is null until the view model has set it up. Each
 * row shows the terminal, the amount, the status, the count and the creation time.
 */
package com.fensaren.phone_common.settlement.page

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import app.format.TimezoneDateManager
import com.fensaren.phone_common.R
import com.fensaren.phone_common.ext.items
import com.fensaren.phone_common.settlement.view_model.SettlementRecordViewModel
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.EmptyState

/** Settlement records: one row per batch a terminal closed. */
@Composable
fun SettlementRecordPage() {
    val viewModel = viewModel<SettlementRecordViewModel>()
    // Null until the view model's loadRecordState has built the pager.
    val records = viewModel.pagingDataFlow?.collectAsLazyPagingItems()
    Column(Modifier.fillMaxSize()) {
        AppTopBar(title = stringResource(R.string.settlement_settlement_record), elevation = 1.dp)
        // itemCount is also 0 before the first page arrives, so the empty state shows until data
        // loads.
        if (records == null || records.itemCount == 0) {
            EmptyState(Modifier.fillMaxSize(), stringResource(R.string.common_no_data_yet))
            // Leaves the Column early, so the list is not composed.
            return@Column
        }
        LazyColumn(Modifier.fillMaxSize()) {
            items(records) { item ->
                item ?: return@items
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    Row {
                        // The device id stands in when the name is empty.
                        Text(item.deviceName.ifEmpty { item.deviceId }, Modifier.weight(1f))
                        Text(item.amount.toString())
                    }
                    // Status, quantity and creation time share one line.
                    Text("${item.status}  ${item.quantity}  ${TimezoneDateManager.formatMillis(item.createAt, "yyyy-MM-dd HH:mm")}")
                }
            }
        }
    }
}
