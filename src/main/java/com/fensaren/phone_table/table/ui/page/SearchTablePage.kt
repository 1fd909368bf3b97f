/*
 * Renders the table search screen: SearchTablePage switches on the view model's load state and,
 * once loading is completed, shows PageContentView, which stacks a search bar, a two-column paged
 * grid of table cards, a no-match message and a filter bar. The search key, filter, paging flow
 * and move-table dialog state all live in SearchTableViewModel, fetched with viewModel() so both
 * composables get the same instance from the same owner. Events from the view model's event flow
 * pass to RefreshEventCollector, which refreshes the grid's paging items when a table-list refresh
 * arrives. Card clicks, filter choices and dialog answers all go back to the view model.
 */
package com.fensaren.phone_table.table.ui.page

import android.annotation.SuppressLint
import theme.AppColors
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.ConfirmDialog
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_table.R
import com.fensaren.phone_table.table.ui.view.SearchBarView
import com.fensaren.phone_table.table.ui.view.TableCard
import com.fensaren.phone_table.table.ui.view.TablePageFilterBar
import com.fensaren.phone_table.table.view_model.SearchTableViewModel
import kotlinx.coroutines.flow.FlowCollector

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
private fun PageContentView() {
    val searchViewModel = viewModel<SearchTableViewModel>()

    // The paging flow may be null; then no grid is drawn and the no-match check is false, so the
    // lower area shows only the filter bar.
    val pagingItems = searchViewModel.tablePagingFlow()?.collectAsLazyPagingItems()
    // Keyed on the hash of pagingItems so that, when that object changes, the old collection is
    // cancelled and a new one starts with a collector holding the current items.
    LaunchedEffect(pagingItems.hashCode()) {
        searchViewModel.eventFlow().collect(RefreshEventCollector(pagingItems))
    }
    Scaffold(
        topBar = {}
    ) { content ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .background(AppColors.pageBackground()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The field shows the view model's search key, and each edit goes back through
                // updateSearchKey, so the view model is the only holder of the text.
                SearchBarView(
                    key = searchViewModel.searchKey().value,
                    onChangeValue = { newValue ->
                        searchViewModel.updateSearchKey(newValue)
                    }
                )
            }

            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                if (pagingItems != null) {
                    // The 48.dp top padding leaves room for TablePageFilterBar, which is declared
                    // later in the same Box and is therefore drawn over the top of this area.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(top = 48.dp),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // Reading items by index through LazyPagingItems also lets Paging load
                        // further pages as cards scroll into view.
                        items(pagingItems.itemCount) { index ->
                            val item = pagingItems[index]!!
                            TableCard(
                                status = item.status,
                                useDuration = item.use_duration,
                                tableNum = item.table_num,
                                isUrging = item.is_urge,
                                unpaidAmount = item.table_order_amount,
                                numberOfGuests = true,
                                diners = item.number_of_diners ?: 0,
                                staffName = item.employee_name,
                                onClick = {
                                    searchViewModel.onTableClick(item.table_id, item.table_num, item.status)
                                }
                            )
                        }
                    }
                }
                // Shown only when appending has reached the end and no items came back, for
                // example a search key that matches no table; while a page is still loading the
                // message stays hidden.
                if (
                    pagingItems?.loadState?.append?.endOfPaginationReached == true &&
                    pagingItems.itemCount == 0
                ) {
                    EmptyState(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(top = 100.dp),
                        text = stringResource(R.string.table_no_matching_table)
                    )
                }
                // Placed last in the Box so it sits above the grid; a chosen filter is passed to
                // updateFilter.
                TablePageFilterBar(searchViewModel.filterBarState()) { filter ->
                    searchViewModel.updateFilter(filter)
                }
            }
        }
    }
    // The dialog stays up while the view model's flag is true; dismissing and cancelling both
    // close it through dismissMoveTableDialog.
    if (searchViewModel.showMoveTableDialog().value) {
        // A target with status "empty" gets the plain move prompt; any other status gets the
        // prompt about moving the order; both insert the target table number through format.
        val prompt = if (searchViewModel.targetTableStatus() == "empty") {
            stringResource(R.string.table_move_table_tips).format(searchViewModel.targetTableNum())
        } else {
            stringResource(R.string.table_move_table_order_tips).format(searchViewModel.targetTableNum())
        }
        ConfirmDialog(
            message = prompt,
            onConfirm = {
                searchViewModel.confirmMoveTable()
            },
            onDismiss = {
                searchViewModel.dismissMoveTableDialog()
            },
            onCancel = {
                searchViewModel.dismissMoveTableDialog()
            }
        )
    }
}

/**
 * Holds the paging items captured when the effect launched, so a refresh applies to the grid as it
 * was at that moment.
 */
private class RefreshEventCollector(
    private val pagingItems: LazyPagingItems<TableListItemModel>?
) : FlowCollector<EventModel<String>?> {
    override suspend fun emit(value: EventModel<String>?) {
        // Null events and events with any other name are ignored.
        if (null !== value && value.event == "refresh_table_list") {
            // local search refresh
            pagingItems?.refresh()
        }
    }

}

@Composable
fun SearchTablePage() {
    val model: SearchTableViewModel = viewModel()
    // NoLoading draws nothing, Loading a full-screen indicator, Completed the page content, and
    // any other state an empty state with default text.
    when (model.loadState().value) {
        LoadState.NoLoading -> {
        }
        LoadState.Loading -> {
            LoadingIndicator(modifier = Modifier.fillMaxSize())
        }
        LoadState.Completed -> {
            PageContentView()
        }
        else -> {
            EmptyState(modifier = Modifier
                .fillMaxSize()
                .padding(top = 50.dp))
        }
    }
}
