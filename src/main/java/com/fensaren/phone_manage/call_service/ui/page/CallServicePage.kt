/*
 * Renders the call-service list in Compose. CallServicePage chooses a view from the view model's
 * load state and hands over to PageContentView once loading is complete. PageContentView collects
 * the view model's paging flow into lazy items and draws each record as an UnhandledItem or a
 * HandledItem, depending on the view model's current tab. Both composables get the view model
 * through viewModel(), so under the same owner they share one CallServiceViewModel. Handling goes
 * back to that view model: a single card calls handle with its record id, and the select-all
 * button confirms first and then calls markHandled.
 */
package com.fensaren.phone_manage.call_service.ui.page

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.phone_common.ext.items
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.fensaren.data.manage.model.CallServiceListItemModel
import com.fensaren.phone_common.ext.clickableNoIndication
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.ConfirmDialog
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.PagingStateFooter
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_manage.R
import com.fensaren.phone_manage.call_service.view_model.CallServiceViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import app.format.TimezoneDateManager
import format.DurationFormat

/**
 * 呼叫
 */
@Composable
fun CallServicePage() {
    val viewModel = viewModel<CallServiceViewModel>()
    val loadState = viewModel.loadState().value
    // The load state decides the whole page. NoLoading draws nothing, Loading draws a full-screen
    // spinner, and Completed draws the list. Any other state falls to the empty view with a 50dp
    // top gap.
    when (loadState) {
        LoadState.NoLoading -> {
        }

        LoadState.Loading -> {
            LoadingIndicator(Modifier.fillMaxSize())
        }

        LoadState.Completed -> {
            PageContentView()
        }

        else -> {
            EmptyState(modifier = Modifier.fillMaxSize().padding(top = 50.dp))
        }
    }
}

//已处理项
@Composable
fun HandledItem(model: CallServiceListItemModel) {
    // A white card with a title row showing the table number and a fixed handled tag. Below it are
    // the request option, the handler and the creation time, and each is cut to one line with an
    // ellipsis.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(AppShapes.card())
            .background(Color.White)
            .padding(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                model.table_num,
                style = AppTypography.title().copy(color = AppColors.textPrimary()),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                stringResource(R.string.manage_handled),
                Modifier
                    .clip(AppShapes.tag())
                    .background(AppColors.pageBackground())
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                style = AppTypography.small().copy(color = AppColors.accent())
            )
        }
        Spacer(Modifier.height(14.dp))
        Text(
            model.request_option,
            modifier = Modifier.fillMaxWidth(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTypography.body().copy(color = AppColors.textSecondary())
        )
        Spacer(Modifier.height(8.dp))
        Text(
            stringResource(R.string.manage_handle_person) + ": " + model.handler_name,
            modifier = Modifier.fillMaxWidth(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTypography.body().copy(color = AppColors.textSecondary())
        )
        Spacer(Modifier.height(8.dp))
        // create_at is treated as epoch milliseconds and printed to the minute, so seconds never
        // show.
        Text(
            TimezoneDateManager.formatMillis(model.create_at, "yyyy-MM-dd HH:mm"),
            modifier = Modifier.fillMaxWidth(),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTypography.body().copy(color = AppColors.textSecondary())
        )
    }
}

@Composable
fun PageContentView() {
    val viewModel = viewModel<CallServiceViewModel>()
    // pagingFlow() may return null. In that case items stays null, the list body is skipped, the
    // select-all button is hidden and the mark-all call receives an empty list.
    val items = viewModel.pagingFlow()?.collectAsLazyPagingItems()

    // Refresh the list when a refresh event is received
    LaunchedEffect(items.hashCode()) {
        // The effect is keyed on the items object's hash, so the collector restarts when a
        // different items object is produced. Only events whose event field equals
        // "refresh_order_list" reload the list. The safe call skips null events.
        viewModel.eventFlow().collect { event ->
            if (event?.event == "refresh_order_list") {
                items?.refresh()
            }
        }
    }

    // Controls whether the ConfirmDialog is shown. The select-all button sets it, and each of the
    // dialog's three callbacks clears it.
    var isShowDialog by remember {
        mutableStateOf(false)
    }

    // The same state object is handed to the LazyColumn and read by the snapshotFlow below, so
    // scroll changes feed the top-of-list check.
    val listState = rememberLazyListState()

    // Pull-to-refresh is only enabled while the list is scrolled to the top
    val isListReachTop: MutableState<Boolean> = remember {
        mutableStateOf(true)
    }
    LaunchedEffect(listState) {
        // The list counts as at the top only when item 0 is first and its offset is exactly zero.
        // For example, index 0 scrolled by 5px gives false and disables the swipe.
        // distinctUntilChanged limits state writes to real changes between true and false.
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .map { (index, offset) ->
                offset == 0 && index == 0
            }
            .distinctUntilChanged()
            .collect {
                isListReachTop.value = it
            }
    }

    Box(contentAlignment = Alignment.TopStart) {
        // This follows the paging refresh state. The indicator spins for any refresh, whether it
        // came from a pull, from the event above or from Paging itself, and stops once that
        // refresh leaves Loading.
        val refreshState =
            rememberSwipeRefreshState(isRefreshing = items?.loadState?.refresh is androidx.paging.LoadState.Loading)

        // The fourth positional argument is SwipeRefresh's swipeEnabled flag, fed by
        // isListReachTop.
        SwipeRefresh(state = refreshState, onRefresh = {
            items?.refresh()
        }, modifier = Modifier.fillMaxSize(), isListReachTop.value, indicator = { state, trigger ->
            SwipeRefreshIndicator(state = state, refreshTriggerDistance = trigger)
        }) {
            LazyColumn(
                Modifier
                    .fillMaxSize()
                    .background(AppColors.pageBackground()),
                state = listState,
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                if (items != null) {
                    // Use Pagination item
                    items(items) {
                        val model = it!!
                        // The current tab chooses the card for every row. On the unhandled tab,
                        // tapping the card's action column asks the view model to handle that
                        // record's id.
                        if (viewModel.currentTab() == "unhandled") {
                            UnhandledItem(model) {
                                viewModel.handle(model.record_id)
                            }
                        } else {
                            HandledItem(model)
                        }
                    }

                    // A final row after all records gives the paging items to PagingStateFooter,
                    // together with an empty-state view for it to use.
                    item {
                        PagingStateFooter(items, emptyContent = {
                            EmptyState(Modifier.fillMaxWidth().padding(top = 50.dp))
                        })
                    }
                }
            }
        }
        // The floating select-all button appears only on the unhandled tab and only when at least
        // one item is counted. A null items counts as zero. It is placed inside the Box, so it
        // floats over the list's bottom-end corner.
        if (viewModel.currentTab() == "unhandled" && (items?.itemCount ?: 0) > 0) {
            Image(
                painter = painterResource(R.drawable.ic_service_request_select_all),
                null,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(32.dp)
                    .size(54.dp)
                    .clickableNoIndication {
                        isShowDialog = true
                    }
            )
        }
    }
    // The dialog sits outside the Box and is shown or hidden only by isShowDialog. On confirm,
    // markHandled receives the record ids from the current itemSnapshotList, which holds only the
    // pages loaded so far.
    ConfirmDialog(
        visible = isShowDialog,
        message = stringResource(R.string.manage_mark_all_handled),
        onConfirm = {
            isShowDialog = false
            viewModel.markHandled(items?.itemSnapshotList?.map {
                it?.record_id ?: ""
            }?.toList() ?: emptyList())
        },
        onCancel = {
            isShowDialog = false
        },
        onDismiss = {
            isShowDialog = false
        },
    )
}

@Composable
fun UnhandledItem(model: CallServiceListItemModel, onClick: () -> Unit) {
    // The age is taken from update_at at composition time and truncated to whole minutes. For
    // example, 299,999 ms gives 4 and 420,000 ms gives 7. The text changes only when this item
    // recomposes.
    val cur = System.currentTimeMillis()
    val elapsedMin = (cur - model.update_at) / 1000 / 60

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(116.dp)
            .clip(AppShapes.card())
            .background(Color.White),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                model.table_num,
                Modifier.fillMaxWidth(),
                style = AppTypography.title().copy(color = AppColors.textPrimary()),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(Modifier.height(12.dp))

            Text(
                model.request_option,
                Modifier.fillMaxWidth(),
                style = AppTypography.body().copy(color = AppColors.textPrimary()),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(Modifier.height(8.dp))

            // The colour switches at five minutes. An elapsed time of 0 to 4 minutes uses the
            // accent colour, and 5 or more uses the warning colour.
            Text(
                DurationFormat.format(elapsedMin),
                Modifier.fillMaxWidth(),
                style = AppTypography.body()
                    .copy(color = if (elapsedMin < 5) AppColors.accent() else AppColors.warning()),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // This fixed 92dp right-hand column is the only tap target that calls onClick. The text
        // column to its left has no click handler.
        Column(
            modifier = Modifier
                .width(92.dp)
                .fillMaxHeight()
                .background(AppColors.actionBackground())
                .clickableNoIndication(onClick = onClick),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.ic_service_handle_tick),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
            Spacer(Modifier.height(10.dp))
            Text(
                stringResource(R.string.manage_handled),
                style = AppTypography.label.copy(color = Color.White)
            )
        }
    }
}
