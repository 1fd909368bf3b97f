/*
 * Drives the new-order list from the user's shop, a search keyword and three single-choice filter
 * groups. initPage loads the local user and opens a cached paging flow with the query map. It also
 * starts listening on OrderEventBus. Search, the filter dialog and bus events all lead to
 * refreshOrderList. That method rewrites the same map in place, sets events to a new refresh
 * signal and calls OrderEventBus.emitClose.
 */
package com.fensaren.phone_order.main_order.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.order.model.FilterGroupModel
import com.fensaren.phone_common.order.model.FilterModel
import com.fensaren.phone_order.R
import com.fensaren.phone_order.main_order.model.FilterConditionType
import app.order.state.FilterState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import orderparams.buildOrderListParams
import app.order.state.OrderEventBus

class NewOrderViewModel(
    private val orderRepository: OrderRepository,
    private val userRepository: UserRepository,
) : ViewModel() {
    /** Null until the coroutine in initPage assigns it; Compose state, so the page redraws with it. */
    var pagingData: Flow<PagingData<OrderItemModel>>? by mutableStateOf(null)
    /**
     * Assigned in initPage. Until then, buildQueryParams falls back to an empty shop id.
     */
    private var user: User? = null

    /**
     * Each group must keep exactly one selected item. The selectedX helpers use first, which
     * throws NoSuchElementException when none is selected. The defaults are all types, UNCONFIRMED
     * status and all sources.
     */
    private var typeFilters = listOf(
        FilterModel(titleRes = R.string.common_all, value = "", isSelected = true, isDefault = true),
        FilterModel(titleRes = R.string.order_type_takeaway, value = "take-away"),
        FilterModel(titleRes = R.string.order_type_in_store, value = "in-store"),
    )
    private var statusFilters = listOf(
        FilterModel(titleRes = R.string.common_all, value = ""),
        FilterModel(titleRes = R.string.order_status_unconfirmed, value = "UNCONFIRMED", isSelected = true, isDefault = true),
        FilterModel(titleRes = R.string.order_status_confirmed, value = "CONFIRMED"),
        FilterModel(titleRes = R.string.order_status_abnormal, value = "ABNORMAL"),
        FilterModel(titleRes = R.string.order_status_cancel, value = "CANCELLED"),
    )
    private var sourceFilters = listOf(
        FilterModel(titleRes = R.string.common_all, value = "", isSelected = true, isDefault = true),
        FilterModel(titleRes = R.string.order_source_waiter, value = "merchant"),
    )

    var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
        private set
    val keyword = mutableStateOf("")
    /**
     * Built lazily. Its first use, in initPage, comes after user is assigned, so the shop id is
     * included. Later refreshes mutate this same instance.
     */
    private val queryParams by lazy { buildQueryParams() }
    val events: MutableStateFlow<EventModel<String>?> = MutableStateFlow(null)

    private fun collectUnconfirmedSubOrderEvents() {
        viewModelScope.launch {
            // Every non-null bus event triggers a refresh. The collector lasts until
            // viewModelScope is cancelled, so each extra call to initPage adds another collector.
            OrderEventBus.primaryEvents.collect {
                if (it != null) {
                    refreshOrderList()
                }
            }
        }
    }

    private fun selectedSource() = sourceFilters.first { it.isSelected }.value
    private fun selectedStatus() = statusFilters.first { it.isSelected }.value
    private fun selectedType() = typeFilters.first { it.isSelected }.value

    /**
     * The single selected status is wrapped in a one-element list.
     */
    private fun buildQueryParams(): MutableMap<String, Any> =
        buildOrderListParams(user?.shopId ?: "", keyword.value, selectedType(), listOf(selectedStatus()), source = selectedSource())

    fun initPage() {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val userInfo = userRepository.getUserInfoFromLocal()
            user = userInfo?.user
            // The map passed here is the instance that refreshOrderList later clears and refills.
            pagingData = orderRepository.getSubOrderList(queryParams).cachedIn(viewModelScope)
            loadState.value = LoadState.Completed
        }
        // Launched right away, without waiting for the user load in the coroutine above.
        collectUnconfirmedSubOrderEvents()
    }

    fun refreshOrderList() {
        // Clearing and refilling, rather than reassigning, keeps the map instance that
        // getSubOrderList received. Any holder of that map sees the new keyword and filters.
        queryParams.clear()
        queryParams.putAll(buildQueryParams())
        // Each call stores a new EventModel, which the page observes to reload the list.
        events.value = EventModel("refresh_order_list")
        viewModelScope.launch {
            OrderEventBus.emitClose()
        }
    }

    fun search(keyword: String) {
        // Stored before the refresh so that buildQueryParams picks up the new keyword.
        this.keyword.value = keyword
        refreshOrderList()
    }

    fun showFilterDialog() {
        // The dialog receives copies of the items, so the current lists stay as they are until the
        // dialog's callback replaces them.
        val filterGroups = listOf(
            FilterGroupModel(StringUtils.getString(R.string.order_type), FilterConditionType.OrderType, typeFilters.map { it.copy() }),
            FilterGroupModel(StringUtils.getString(R.string.order_status), FilterConditionType.OrderStatus, statusFilters.map { it.copy() }),
            FilterGroupModel(StringUtils.getString(R.string.order_source), FilterConditionType.OrderSource, sourceFilters.map { it.copy() }),
        )
        FilterState.show(filterGroups) { resultList ->
            typeFilters = resultList.first { it.type == FilterConditionType.OrderType }.conditionList
            statusFilters = resultList.first { it.type == FilterConditionType.OrderStatus }.conditionList
            sourceFilters = resultList.first { it.type == FilterConditionType.OrderSource }.conditionList
            // One refresh covers all three replaced groups.
            refreshOrderList()
        }
    }
}
