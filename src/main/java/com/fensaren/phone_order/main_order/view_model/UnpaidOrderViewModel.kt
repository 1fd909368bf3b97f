/*
 * Drives the unpaid-orders screen: it holds a paged order flow, the keyword, the order-type and
 * pay-method filters, and a load state for the view. initPage must run first. It reads the local
 * user, builds the query map from the user's shop id and the selected filters, opens the paged
 * list, and then fetches the shop's service method. Searches, filter changes and events from
 * OrderEventBus all go through refreshOrderList. That method rebuilds the shared query map in
 * place and posts a "refresh_order_list" event.
 */
package com.fensaren.phone_order.main_order.view_model

import androidx.compose.runtime.MutableState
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.events.MessageEventBus
import app.order.state.OrderEventBus
import orderparams.buildOrderListParams

class UnpaidOrderViewModel(
    private val orderRepository: OrderRepository,
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository
) : ViewModel() {
    // 定义 PagingData 的数据流
    var pagingData: Flow<PagingData<OrderItemModel>>? by mutableStateOf(null)
    /**
     * Stays null until initPage reads it, and buildQueryParams then sends "" as the shop id.
     */
    private var user: User? = null

    /**
     * The first entry, with value "", means no type filter and is selected at start; the getters
     * below rely on exactly one entry being selected.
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

    /**
     * first throws if no entry is selected, so every list passed back from the dialog must keep
     * one selected.
     */
    private fun getSelectedPayMethod() = payMethodFilters.first { it.isSelected }.value
    private fun getSelectedOrderType() = orderTypeFilters.first { it.isSelected }.value

    var loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)
        private set
    val keyword = mutableStateOf("")
    /**
     * Built lazily on first access, which in initPage happens after user is set. refreshOrderList
     * refills this same map object and never reassigns it.
     */
    private val params: MutableMap<String, Any> by lazy { buildQueryParams() }

    /**
     * The status list is always ["UNPAID"]. The keyword and both filter values are read at call
     * time, so a refresh picks up search and dialog changes.
     */
    private fun buildQueryParams(): MutableMap<String, Any> {
        return buildOrderListParams(
            (user?.shopId ?: ""),
            keyword.value,
            getSelectedOrderType(),
            listOf("UNPAID"),
            getSelectedPayMethod()
        )
    }
    // 事件流
    val eventFlow = MutableStateFlow<EventModel<String>?>(null)
    val serviceMethod = mutableStateOf("")

    /**
     * Each call launches another collector; every non-null secondary event triggers a refresh.
     */
    fun collectEventUnpaidOrder() {
        viewModelScope.launch {
            OrderEventBus.secondaryEvents.collect {
                if (it != null) refreshOrderList()
            }
        }
    }

    /**
     * loadState goes from Loading to Completed or Error based only on the shop-setting call;
     * pagingData is assigned before that call in either case.
     */
    fun initPage() {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            user = userRepository.getUserInfoFromLocal()?.user
            // cachedIn keeps loaded pages in viewModelScope, so the same flow survives
            // recollection from the UI.
            pagingData =
                orderRepository.getParentOrderList(params).cachedIn(viewModelScope)
            // 获取门店设置（服务方式）
            shopRepository.getShopSetting(
                shopId = user?.shopId ?: "",
            ).onSuccess { shopSettingModel ->
                serviceMethod.value = shopSettingModel.setting?.service_method ?: ""

                loadState.value = LoadState.Completed
            }.onFailure {
                loadState.value = LoadState.Error
            }
        }
        // 初始化事件流
        collectEventUnpaidOrder()
    }

    /**
     * Clearing before putAll drops keys that the new build might no longer produce. Closing and
     * message emits run after the map is rebuilt.
     */
    fun refreshOrderList() {
        params.clear()
        params.putAll(buildQueryParams())
        eventFlow.value = EventModel("refresh_order_list")
        viewModelScope.launch {
            OrderEventBus.emitClose()
            MessageEventBus.emitMessage()
        }
    }

    fun search(keyword: String) {
        this.keyword.value = keyword
        refreshOrderList()
    }

    /**
     * The dialog gets copies of the filters, so edits take effect only when its callback replaces
     * both lists and refreshes.
     */
    fun showFilterDialog() {
        FilterState.show(
            filterGroups = listOf(
                FilterGroupModel(
                    title = StringUtils.getString(R.string.order_type),
                    type = FilterConditionType.OrderType,
                    conditionList = orderTypeFilters.map { it.copy() }
                ),
                FilterGroupModel(
                    title = StringUtils.getString(R.string.order_pay_method),
                    type = FilterConditionType.OrderPayMethod,
                    conditionList = payMethodFilters.map { it.copy() }
                )
            )
        ) { filterGroups ->
            // 更新 orderTypeFilters
            orderTypeFilters = filterGroups.first { it.type == FilterConditionType.OrderType }.conditionList
            // first throws if the dialog returns no group of that type.
            payMethodFilters = filterGroups.first { it.type == FilterConditionType.OrderPayMethod }.conditionList
            refreshOrderList()
        }
    }
}
