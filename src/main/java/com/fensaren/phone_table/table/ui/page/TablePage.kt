/*
 * Renders the dining-table screen. TablePage switches on the view model's load state, and once
 * loading completes it wraps PageContentView in a guest-count bottom sheet; a successful checkout
 * from that sheet navigates to the order screen. PageContentView collects paged table data into a
 * two-column grid under a search bar and a filter bar. Pull-to-refresh is enabled only while the
 * grid is scrolled to its very top. View-model events either refresh the whole list or patch one
 * loaded table in place, and tapping a card routes by the table's status and order ids.
 */
package com.fensaren.phone_table.table.ui.page

import androidx.compose.foundation.background
import theme.AppColors
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.table.view.EditPeopleDiningNumberSheetView
import com.fensaren.phone_common.ui.view.ConfirmDialog
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_common.ui.view.BottomSheetHelper
import com.fensaren.phone_table.R
import com.fensaren.phone_table.table.model.clear
import com.fensaren.phone_table.table.ui.view.SearchBar
import com.fensaren.phone_table.table.ui.view.TableBadgeView
import com.fensaren.phone_table.table.ui.view.TableCard
import com.fensaren.phone_table.table.ui.view.TablePageFilterBarView
import com.fensaren.phone_table.table.view_model.TableViewModel
import dialog.OrderDialogs
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import navigation.OrderNavigator

@Composable
fun TablePage(fragment: Fragment) {
    // viewModel() resolves from the nearest ViewModelStoreOwner with no key, so this call and the
    // one in PageContentView get the same TableViewModel instance.
    val viewModel: TableViewModel = viewModel()

    when (viewModel.loadState.value) {
        LoadState.Completed -> {
            // Both values are remembered only inside the Completed branch, so leaving that branch
            // resets them to empty strings; the card callback writes them and the checkout
            // callback reads them.
            val selectedTableNum = remember { mutableStateOf("") }
            val selectedTableId = remember { mutableStateOf("") }
            EditPeopleDiningNumberSheetView(
                title = selectedTableNum.value,
                orderType = 1,
                onPostCheckoutSuccess = { newOrderDetail ->
                    OrderNavigator.navigateToOrder(selectedTableId.value, selectedTableNum.value, newOrderDetail)
                },
                content = { state, scope ->
                    PageContentView(fragment) { tableId: String, tableNum: String ->
                        selectedTableId.value = tableId
                        selectedTableNum.value = tableNum
                        // The ids are stored before show runs in the scope the sheet supplies, so
                        // the sheet title and the later navigation both use the tapped table.
                        scope.launch {
                            BottomSheetHelper.show(state)
                        }
                    }
                },
            )
        }
        LoadState.Loading -> {
            LoadingIndicator(Modifier.fillMaxSize())
        }
        // This state deliberately draws nothing.
        LoadState.NoLoading -> {

        }
        else -> {
            // Every LoadState value other than the three above falls through to this placeholder.
            EmptyState(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 50.dp)
            )
        }
    }
}

/**
 * When getPagingData returns null, only the search bar, the filter bar and any confirm dialog are
 * drawn; neither the grid nor the no-match message appears.
 */
@Composable
private fun PageContentView(
    fragment: Fragment,
    onTableSelected: (tableId: String, tableNum: String) -> Unit
) {
    // 获取 ViewModel
    val viewModel: TableViewModel = viewModel()

    // 收集分页数据
    val lazyTableList = viewModel.getPagingData()?.collectAsLazyPagingItems()

    // 收集事件
    LaunchedEffect(lazyTableList.hashCode()) {
        // The effect is keyed on the hash of the LazyPagingItems, so a new paging instance cancels
        // this collector and starts one aimed at the current list. Null events are skipped.
        viewModel.eventFlow.collect { event ->
            event?.let {
                when (it.event) {
                    "refresh_table_list" -> {
                        lazyTableList?.refresh()
                    }
                    "refresh_table_by_id" -> {
                        // A refresh_table_by_id event must carry a TableListItemModel in data. The
                        // event only affects a table already present in the loaded snapshot; one
                        // not yet loaded is ignored.
                        val data = it.data as TableListItemModel
                        // 就地更新列表中对应桌台的数据
                        lazyTableList?.itemSnapshotList?.find { table -> table?.table_id == data.table_id }?.let { table ->
                            table?.table_id = data.table_id
                            // Only the fields listed here are copied onto the existing item
                            // object; is_urge, number_of_diners and employee_name keep their
                            // loaded values.
                            table?.shop_id = data.shop_id
                            table?.table_num = data.table_num
                            table?.status = data.status
                            table?.use_duration = data.use_duration
                            table?.order_ids = data.order_ids
                            table?.table_order_amount = data.table_order_amount
                            table?.unpaid_amount = data.unpaid_amount
                        }
                    }
                }
            }
        }
    }

    // 设置LazyGridState，用于监听滚动位置
    val gridState = rememberLazyGridState()

    // 跟踪列表是否处于顶部，决定是否允许下拉刷新
    val shouldShowTop = remember { mutableStateOf(true) }

    // 监听滚动位置变化
    LaunchedEffect(gridState) {
        // Only the offset read inside snapshotFlow triggers an emission, and the index is read in
        // map at that moment. For example, index 0 with offset 0 gives true, while index 2 with
        // offset 0 gives false.
        snapshotFlow { gridState.firstVisibleItemScrollOffset }
            .map {
                it == 0 && gridState.firstVisibleItemIndex == 0
            }
            .distinctUntilChanged()
            .collect { atTop ->
                shouldShowTop.value = atTop
            }
    }

    // The page background is drawn over White, so White shows only where it is transparent.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .background(AppColors.pageBackground()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The keyword is seeded from the view model so it survives recomposition; searching is
        // delegated entirely to searchTables.
        SearchBar(
            initialKeyword = viewModel.keyword.value,
            onSearch = { keyword ->
                viewModel.searchTables(keyword)
            }
        )

        // 表格列表部分 (占据剩余空间)
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // isRefreshing mirrors the paging refresh state. The paging LoadState is fully
            // qualified because the common LoadState import already owns that name.
            val refreshState = rememberSwipeRefreshState(
                isRefreshing = lazyTableList?.loadState?.refresh is androidx.paging.LoadState.Loading
            )
            // The 48.dp top padding leaves a strip at the top of the Box. TablePageFilterBarView
            // is drawn later in the same Box, so it layers above the list.
            SwipeRefresh(
                state = refreshState,
                onRefresh = { lazyTableList?.refresh() },
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 48.dp),
                swipeEnabled = shouldShowTop.value,
                indicator = { state, trigger ->
                    SwipeRefreshIndicator(state = state, refreshTriggerDistance = trigger)
                }
            ) {
                // 显示列表内容
                if (lazyTableList != null) {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier.fillMaxSize(),
                        state = gridState,
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // Reading lazyTableList[index] also lets paging fetch further pages as the
                        // grid nears its end. The item is asserted non-null.
                        items(lazyTableList.itemCount) { index ->
                            val table = lazyTableList[index]!!

                            // The badge map may have no entry for a table, so badge and every use
                            // of it below are nullable.
                            val badge = viewModel.tableBadges[table.table_id]

                            // This runs during composition. Any badge on an empty table or a table
                            // with no orders is cleared before its count is read for
                            // TableBadgeView.
                            if (table.status == "empty" || table.order_ids.isNullOrEmpty()) {
                                badge?.clear()
                            }

                            // A missing badge shows a count of 0, and the badge sits 8.dp right of
                            // and 8.dp above the card.
                            TableBadgeView(
                                count = badge?.count?.value ?: 0,
                                offsetX = 8.dp,
                                offsetY = (-8).dp,
                                defaultContent = {
                                    TableCard(
                                        status = table.status,
                                        useDuration = table.use_duration,
                                        tableNum = table.table_num,
                                        isUrging = table.is_urge,
                                        unpaidAmount = table.unpaid_amount,
                                        numberOfGuests = viewModel.requiresGuestCount.value,
                                        diners = table.number_of_diners ?: 0,
                                        staffName = table.employee_name,
                                        onClick = {
                                            when (table.status) {
                                                "empty" -> {
                                                    // 空桌：需要就餐人数时先选择人数，否则直接开台
                                                    if (viewModel.requiresGuestCount.value) {
                                                        // This hands the id and number back to TablePage,
                                                        // which stores them and opens the guest-count sheet.
                                                        onTableSelected(table.table_id, table.table_num)
                                                    } else {
                                                        OrderNavigator.open(table.table_id, table.table_num)
                                                    }
                                                }

                                                else -> {
                                                    // An occupied table with no orders goes to
                                                    // openTable. Otherwise order details open on the
                                                    // last id; for example, order_ids ["a","b"] opens
                                                    // "b" with the badge's id list, and the badge is
                                                    // then cleared.
                                                    if (table.order_ids.isNullOrEmpty()) {
                                                        viewModel.openTable(table.table_id)
                                                    } else {
                                                        // 有订单 ID 列表则打开订单详情
                                                        OrderDialogs.orderDetail(
                                                            orderId = table.order_ids!!.last(),
                                                            orderIdList = viewModel.tableBadges[table.table_id]?.orderIdList,
                                                        )
                                                        badge?.clear()
                                                    }
                                                }
                                            }
                                        }
                                    )
                                }
                            )
                        }
                    }
                }
            }
            // 当搜索结果为空时显示空列表提示
            lazyTableList?.let {
                // The no-match message appears only after paging reports the end with zero items,
                // so it stays hidden during the first load. It is drawn over the grid area.
                if (it.loadState.append.endOfPaginationReached && it.itemCount == 0) {
                    EmptyState(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(top = 100.dp),
                        text = stringResource(id = R.string.table_no_matching_table)
                    )
                }
            }

            // The filter bar is the last child of the Box, so it draws above the list and the
            // empty message; selections go to applyFilter.
            TablePageFilterBarView(
                state = viewModel.filterBarState,
                onSelectedChanged = { selected ->
                    viewModel.applyFilter(selected)
                }
            )
        }
    }
    // The dialog sits outside the Column and shows while tableOpening is true. Confirm calls
    // closeTable, while both cancel and dismiss call clearOpenTable.
    if (viewModel.tableOpening.value) {
        ConfirmDialog(
            message = stringResource(id = R.string.table_order_completed_tips),
            onConfirm = { viewModel.closeTable() },
            onCancel = { viewModel.clearOpenTable() },
            onDismiss = { viewModel.clearOpenTable() }
        )
    }
}
