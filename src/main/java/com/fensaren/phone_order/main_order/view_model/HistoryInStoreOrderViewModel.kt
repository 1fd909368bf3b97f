/*
 * Drives a paged history list of orders, filtered by order type, pay method, status and a keyword.
 * initPage loads the local user, builds the query map and hands it to the repository's paged order
 * list, then fetches shop settings to set loadState and serviceMethodState. After that, filter
 * changes, keyword edits and non-null bus events all go through refreshOrderList. It clears and
 * refills the same map instance and then sets eventFlow to a refresh event.
 */
package com.fensaren.phone_order.main_order.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.order.model.FilterGroupModel
import com.fensaren.phone_common.order.model.FilterModel
import com.fensaren.phone_order.R
import com.fensaren.phone_order.main_order.model.FilterConditionType
import app.order.state.FilterState
import orderparams.buildOrderListParams
import app.order.state.OrderEventBus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class HistoryInStoreOrderViewModel(
    private val orderRepository: OrderRepository,
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository
) : ViewModel() {
    /**
     * Stays null until initPage's coroutine has loaded the user and created the flow; cachedIn
     * keeps the loaded pages in viewModelScope.
     */
    var pagingData: Flow<PagingData<OrderItemModel>>? = null

    private var user: User? = null

    /**
     * At least one entry per list must stay selected, because the selected*Value methods use first
     * and would throw NoSuchElementException otherwise.
     */
    private var orderTypeFilters = listOf(
        FilterModel(R.string.common_all, value = "", isSelected = true, isDefault = true),
        FilterModel(R.string.order_type_takeaway, value = "take-away"),
        FilterModel(R.string.order_type_in_store, value = "in-store"),
        FilterModel(R.string.order_type_delivery, value = "self_delivery")
    )

    private var payMethodFilters = listOf(
        FilterModel(R.string.common_all, value = "", isSelected = true, isDefault = true),
        FilterModel(R.string.order_pay_method_online, value = "online"),
        FilterModel(R.string.order_pay_method_offline, value = "offline")
    )

    private var statusFilters = listOf(
        FilterModel(R.string.common_all, value = "", isSelected = true, isDefault = true),
        FilterModel(R.string.order_status_paid, value = "PAID"),
        FilterModel(R.string.order_status_refunded, value = "REFUNDED"),
        FilterModel(R.string.order_status_cancel, value = "CANCELLED")
    )

    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    val keywordState = mutableStateOf("")

    /**
     * Lazy, so it is first built inside initPage after user is loaded; later updates mutate this
     * instance instead of replacing it.
     */
    private val queryParams by lazy {
        buildQueryParams()
    }

    /**
     * Holds the latest refresh event; a new EventModel is assigned on every rebuild of the query
     * map.
     */
    val eventFlow = MutableStateFlow<EventModel<String>?>(null)
    val serviceMethodState = mutableStateOf("")

    fun showFilterGroups() {
        // The groups carry copies, so changes made in the filter sheet leave the stored selections
        // untouched until the callback assigns the returned lists.
        FilterState.show(listOf(
            FilterGroupModel(StringUtils.getString(R.string.order_type), FilterConditionType.OrderType, orderTypeFilters.map { it.copy() }),
            FilterGroupModel(StringUtils.getString(R.string.order_pay_method), FilterConditionType.OrderPayMethod, payMethodFilters.map { it.copy() }),
            FilterGroupModel(StringUtils.getString(R.string.order_status), FilterConditionType.OrderStatus, statusFilters.map { it.copy() })
        )){ filterList ->
            orderTypeFilters = filterList.first {it.type == FilterConditionType.OrderType}.conditionList
            // Each group is found by its type with first, so the callback's list must contain all
            // three types.
            payMethodFilters = filterList.first {it.type == FilterConditionType.OrderPayMethod}.conditionList
            statusFilters = filterList.first {it.type == FilterConditionType.OrderStatus}.conditionList

            refreshOrderList()
        }
    }

    fun startEventCollection() {
        // Runs until viewModelScope is cancelled; every non-null event rebuilds the params and
        // emits a refresh event, and null values are skipped.
        viewModelScope.launch {
            OrderEventBus.refreshEvents.collect {
                if (it != null) {
                    refreshOrderList()
                }
            }
        }
    }

    fun selectedPayMethodValue(): String {
        return payMethodFilters.first { it.isSelected }.value
    }

    fun selectedStatusValue(): String {
        return statusFilters.first { it.isSelected }.value
    }

    fun selectedOrderTypeValue(): String {
        return orderTypeFilters.first { it.isSelected }.value
    }

    /**
     * Example: status "REFUNDED" gives the list ["REFUNDED"], while a blank status gives all three
     * listed statuses; shop id falls back to "" while user is null.
     */
    private fun buildQueryParams(): MutableMap<String, Any> {
        return buildOrderListParams(
            user?.shopId ?: "",
            keywordState.value,
            selectedOrderTypeValue(),
            // The "all" status filter queries every listed status
            selectedStatusValue().run { if (isBlank()) listOf("PAID", "REFUNDED", "CANCELLED") else listOf(this) },
            selectedPayMethodValue()
        )
    }

    fun initPage() {
        viewModelScope.launch {
            // Remains Loading until the shop settings call returns.
            loadState.value = LoadState.Loading

            user = userRepository.getUserInfoFromLocal()?.user

            // Reading queryParams here triggers the lazy build, now with the user's shop id.
            pagingData = orderRepository.getParentOrderList(queryParams).cachedIn(viewModelScope)

            // Only success sets Completed and only failure sets Error; service_method becomes ""
            // when the setting is absent.
            shopRepository.getShopSetting(user?.shopId ?: "").run {
                if (this.isSuccess) {
                    serviceMethodState.value = this.getOrNull()?.setting?.service_method ?: ""
                    loadState.value = LoadState.Completed
                }
                if (this.isFailure) {
                    loadState.value = LoadState.Error
                }
            }
        }

        // Starts right away without waiting for the coroutine above, so a refresh can arrive
        // before pagingData is set.
        startEventCollection()
    }

    private fun refreshOrderList() {
        // Clearing and refilling keeps the map instance passed to getParentOrderList.
        queryParams.clear()
        queryParams.putAll(buildQueryParams())
        eventFlow.value = EventModel("refresh_order_list")
    }

    fun onKeywordChanged(keyword: String) {
        // Every keyword change triggers a refresh at once, with no debounce.
        keywordState.value = keyword
        refreshOrderList()
    }

}
