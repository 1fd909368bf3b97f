/*
 * Drives the history online order list by keeping three single-choice filter lists (source,
 * delivery method, status) and a search keyword, and turning them into the query map behind the
 * repository's paged order list. initPage must run first: it loads the user, creates pagingFlow
 * from paramCache, adds delivery platforms to the source filters and reports progress through
 * loadState. Later filter, search or bus-driven changes all end in refreshList, which rewrites
 * paramCache in place and posts on refreshEvents.
 */
package com.fensaren.phone_order.main_order.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.OnlineOrderListItemModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.DeliveryPlatformListItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.order.model.FilterGroupModel
import com.fensaren.phone_common.order.model.FilterModel
import com.fensaren.phone_order.R
import com.fensaren.phone_order.main_order.model.FilterConditionType
import app.format.AppRuntimeConfig
import app.order.state.OrderEventBus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import orderparams.buildOnlineOrderParams
import app.order.state.FilterState

class HistoryOnlineOrderViewModel(
    private val orderRepository: OrderRepository,
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
) : ViewModel() {

    /**
     * Null until initPage reads the local user; buildParams then falls back to an empty merchant
     * id.
     */
    private var user: User? = null
    private var deliveryPlatforms: List<DeliveryPlatformListItemModel>? = null

    /**
     * Stays null until the coroutine in initPage assigns it; cachedIn keeps loaded pages for as
     * long as viewModelScope lives.
     */
    var pagingFlow: Flow<PagingData<OnlineOrderListItemModel>>? = null

    /**
     * Mutable because initPage appends one entry per delivery platform after the default all
     * option.
     */
    private var sourceFilters = mutableListOf(
        FilterModel(R.string.common_all, value = "all", isSelected = true, isDefault = true),
    )

    private var deliveryMethodFilters = listOf(
        FilterModel(R.string.common_all, value = "", isSelected = true, isDefault = true),
        FilterModel(R.string.delivery_type_self_delivery, value = "self_delivery"),
        FilterModel(R.string.delivery_type_self_pick_up, value = "self_pick_up"),
        FilterModel(
            R.string.delivery_type_platform_delivery,
            value = "platform_delivery"
        ),
    )

    private var statusFilters = listOf(
        FilterModel(R.string.common_all, value = "", isSelected = true, isDefault = true),
        FilterModel(R.string.order_completed, value = "completed"),
        FilterModel(R.string.order_cancelled, value = "cancelled"),
    )

    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val searchKeyword = mutableStateOf("")
    /**
     * Built on first access, which in initPage comes after the user is loaded, so the merchant id
     * is filled in; this same map instance is what getOnlineOrderList receives.
     */
    private val paramCache by lazy { buildParams() }
    val refreshEvents = MutableStateFlow<EventModel<String>?>(null)
    val serviceMethod = mutableStateOf("")

    /**
     * Clears and refills instead of reassigning, because paramCache is a read-only delegate whose
     * map was already handed to the repository.
     */
    fun refreshList() {
        paramCache.clear()
        paramCache.putAll(buildParams())
        refreshEvents.value = EventModel("refresh_order_list")
    }

    fun search(keyword: String) {
        searchKeyword.value = keyword
        refreshList()
    }

    /**
     * Copies go to FilterState, so edits in the filter UI leave the current lists untouched until
     * the callback replaces them.
     */
    fun loadFilterGroups() {
        FilterState.show(
            filterGroups = listOf(
                FilterGroupModel(
                    StringUtils.getString(R.string.order_source),
                    FilterConditionType.OrderSource,
                    sourceFilters.map { it.copy() }),
                FilterGroupModel(
                    StringUtils.getString(R.string.order_delivery_method),
                    FilterConditionType.OrderDeliveryMethod,
                    deliveryMethodFilters.map { it.copy() }),
                FilterGroupModel(
                    StringUtils.getString(R.string.order_status),
                    FilterConditionType.OrderStatus,
                    statusFilters.map { it.copy() }),
            )
        ) {
            // Each lookup uses first, which throws if the returned groups lack that type.
            sourceFilters =
                it.first { it.type == FilterConditionType.OrderSource }.conditionList.toMutableList()
            deliveryMethodFilters =
                it.first { it.type == FilterConditionType.OrderDeliveryMethod }.conditionList
            statusFilters =
                it.first { it.type == FilterConditionType.OrderStatus }.conditionList

            refreshList()
        }
    }

    fun collectEventHistoryOrder() {
        viewModelScope.launch {
            OrderEventBus.reloadEvents.collect(
                EventRefreshCollector(this@HistoryOnlineOrderViewModel)
            )
        }
    }

    /**
     * Gives the platform's display name when a loaded platform has that enum, otherwise the raw
     * value, for example before the platform list has loaded.
     */
    fun displayPlatformName(platform: String): String {
        return deliveryPlatforms?.firstOrNull { it.enum == platform }?.name ?: platform
    }

    /**
     * Each filter list must hold at least one selected entry or first throws; if several are
     * selected, the earliest wins.
     */
    fun selectedDeliveryValue(): String {
        return deliveryMethodFilters.first { it.isSelected }.value
    }

    fun selectedSourceValue(): String {
        return sourceFilters.first { it.isSelected }.value
    }

    fun selectedStatusValue(): String {
        return statusFilters.first { it.isSelected }.value
    }

    /**
     * Example: a completed status selection gives statusList [completed], while source is always
     * sent as a one-element list such as [all].
     */
    fun buildParams(): MutableMap<String, Any> {
        val merchantId = user?.shopId.orEmpty()
        val delivery = selectedDeliveryValue()
        val source = selectedSourceValue()
        val keyword = searchKeyword.value
        val selectedStatus = selectedStatusValue()
        // A blank status selection queries both finished states
        val statusList =
            selectedStatus.takeIf { it.isNotBlank() }?.let { listOf(it) } ?: listOf("cancelled", "completed")
        return buildOnlineOrderParams(
            merchantId,
            keyword,
            statusList,
            delivery,
            sourceList = listOf(source)
        )
    }

    fun initPage() {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            // The user is read before paramCache is first touched on the next line, so its shopId
            // reaches the initial query.
            user = userRepository.getUserInfoFromLocal()?.user
            pagingFlow = orderRepository.getOnlineOrderList(paramCache).cachedIn(viewModelScope)
            shopRepository.getDeliveryPlatformList(
                AppRuntimeConfig.countryCode
            ).onSuccess {
                deliveryPlatforms = it
                // Each platform becomes an unselected source option whose value is its enum, or
                // empty when the enum is null.
                sourceFilters.addAll(it.map { item ->
                    FilterModel(
                        title = item.name,
                        value = item.enum.orEmpty()
                    )
                })
            }
            // Only this call moves loadState out of Loading; a failed platform request alone
            // leaves it unchanged.
            shopRepository.getShopSetting(user?.shopId.orEmpty()).onSuccess {
                serviceMethod.value = it.setting?.service_method.orEmpty()
                loadState.value = LoadState.Completed
            }.onFailure {
                loadState.value = LoadState.Error
            }
        }

        // Runs outside the launched block, so collecting bus events starts at once; every call
        // starts another collector.
        collectEventHistoryOrder()
    }
}
