/*
 * Shows the settlement history screen: a scaffold with a top bar whose body switches on the view
 * model's load state and, once loading completes, shows a paged, scrollable list of settlement
 * cards. Both composables get the same SettlementHistoryViewModel through viewModel(), so the
 * content view reads the paging flow and device serial that belong to the load state the page
 * checked.
 */
package com.fensaren.phone_common.settlement.page

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.phone_common.ext.items
import com.fensaren.phone_common.R
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.settlement.view_model.SettlementHistoryViewModel
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.ui.view.CommonLazyColumnScrollbar
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.LoadingIndicator
import theme.AppColors

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun SettlementHistoryPage() {
    val viewModel = viewModel<SettlementHistoryViewModel>()

    Scaffold(topBar = {
        AppTopBar(
            stringResource(R.string.common_settlement_history)
        )
    }, backgroundColor = AppColors.background()) {
        // Any load state value other than the three listed falls through to the empty-state
        // message.
        when(viewModel.loadState.value) {
            // NoLoading draws nothing, leaving only the top bar and background.
            LoadState.NoLoading -> {
            }
            LoadState.Loading -> LoadingIndicator(modifier = Modifier.fillMaxSize())
            LoadState.Completed -> SettlementHistoryPageContentView()
            else -> EmptyState(modifier = Modifier
                .fillMaxSize()
                .padding(top = 110.dp), stringResource(R.string.common_no_data_yet))
        }
    }
}

@Composable
private fun SettlementHistoryPageContentView() {
    val viewModel = viewModel<SettlementHistoryViewModel>()
    // pagingDataFlow is nullable; a null flow, like a zero item count, leads to the empty state
    // below instead of the list.
    val lazyPagingItems = viewModel.pagingDataFlow?.collectAsLazyPagingItems()
    val scrollState = rememberLazyListState()

    if (lazyPagingItems != null && lazyPagingItems.itemCount > 0) {
        CommonLazyColumnScrollbar(scrollState, true) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = scrollState,
                contentPadding = PaddingValues(top = 12.dp, bottom = 100.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Null entries from the paging list render nothing; isMine is true only when the
                // bean's device_id equals the view model's deviceSn, and isFinished is fixed to
                // true for every row here.
                items(lazyPagingItems) { bean ->
                   bean?.let { settlementPage(bean = it, isMine = viewModel.deviceSn == it.device_id, isFinished = true) }
                }
            }
        }
        // Returning here keeps the empty state below from also being drawn under the list.
        return
    }

    EmptyState(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 110.dp),
        text = stringResource(R.string.common_no_data_yet)
    )
}
