/*
 * Drives a table-list screen. It loads the local user, builds a paging flow from a mutable query
 * map, and holds filter, search, open-table, badge and shop-setting state as Compose state. Filter
 * changes rewrite the shared filterMap in place and signal the UI through eventFlow with
 * "refresh_table_list". Sync events can instead send one reloaded item with "refresh_table_by_id".
 * initPage must run first, because it sets the user whose shopId every repository call uses and
 * starts the event-bus collectors that trigger later refreshes.
 */
package com.fensaren.phone_table.table.view_model

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.events.RefreshEventBus
import app.notify.EventBus
import app.table.query.build
import com.fensaren.data.manage.repository.CallServiceRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_table.table.model.FilterBarItemModel
import com.fensaren.phone_table.table.model.TableBadgeModel
import com.fensaren.phone_table.table.model.TablePageFilterBarStateModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class TableViewModel(
    private val tableRepository: TableRepository,
    private val userRepository: UserRepository,
    private val callServiceRepository: CallServiceRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {
    /**
     * Set only by setPagingData from initPage; reading it before then throws, so callers use
     * getPagingData.
     */
    lateinit var pagingDataFlow: Flow<PagingData<TableListItemModel>>

    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    val keyword = mutableStateOf("")

    var filterBarState = TablePageFilterBarStateModel()
        private set

    /**
     * Created on first access, which happens in initPage after the user is set, so the shopId is
     * already known. This one map instance is what initPage hands to getTablePagingFlow.
     */
    private val filterMap: MutableMap<String, Any> by lazy {
        buildQueryParams()
    }

    /**
     * Carries signals to the UI: "refresh_table_list" with no payload, or "refresh_table_by_id"
     * with the reloaded TableListItemModel.
     */
    val eventFlow = MutableStateFlow<EventModel<Any>?>(null)

    val currentUser = mutableStateOf<User?>(null)

    val tableOpening = mutableStateOf<Boolean>(false)

    /**
     * The table chosen by openTable and used by closeTable; it is empty when none is open.
     */
    private var tableId = ""

    val callServiceEnabled = mutableStateOf(false)

    /**
     * Keyed by table id; each entry counts sync events for that table and keeps the non-blank
     * order ids they carried.
     */
    val tableBadges = mutableStateMapOf<String, TableBadgeModel>()

    val requiresGuestCount = mutableStateOf(false)

    val orderBySeat = mutableStateOf(false)

    val user: User? get() = currentUser.value

    /**
     * Returns null until initPage's coroutine has called setPagingData.
     */
    fun getPagingData(): Flow<PagingData<TableListItemModel>>? = if (::pagingDataFlow.isInitialized) pagingDataFlow else null

    /**
     * getFilterBarGroupList and getCallServiceEntryConfig each launch their own coroutine, so
     * applyFilter runs without waiting for new groups or the call-service flag.
     */
    private fun refreshPage() {
        viewModelScope.launch {
            getFilterBarGroupList()
            getCallServiceEntryConfig()
            applyFilter()
        }
    }

    fun applyFilter(filterState: TablePageFilterBarStateModel? = null) {
        if (filterState != null) {
            filterBarState = filterState
        }
        // Clearing and refilling keeps the same map object that was passed to getTablePagingFlow,
        // instead of swapping in a new one.
        filterMap.clear()
        filterMap.putAll(buildQueryParams())
        eventFlow.value = EventModel("refresh_table_list")
    }

    fun searchTables(keyword: String) {
        this.keyword.value = keyword
        applyFilter()
    }

    fun setPagingData(pagingData: Flow<PagingData<TableListItemModel>>) {
        pagingDataFlow = pagingData
    }

    fun setUser(user: User?) {
        currentUser.value = user
    }

    /**
     * Reads the cached settings once, then keeps listening; the function returns as soon as the
     * collector is launched, not when a change arrives.
     */
    private suspend fun initShopModuleSetting() {
        val model = shopRepository.getShopOperateSettingCache()
        if (model != null) {
            requiresGuestCount.value = model.order_setting?.requires_guest_count == true
            orderBySeat.value = model.order_setting?.order_by_seat == true
        }
        // Each call adds another collector.
        viewModelScope.launch {
            // On every settings change the flags are reread from the cache and the whole page is
            // refreshed.
            EventBus.shopOperateSettingChanges.collect {
                val changed = shopRepository.getShopOperateSettingCache()
                if (changed != null) {
                    requiresGuestCount.value = changed.order_setting?.requires_guest_count == true
                    orderBySeat.value = changed.order_setting?.order_by_seat == true
                }
                refreshPage()
            }
        }
    }

    /**
     * Only records the table; nothing is sent to the repository until closeTable.
     */
    fun openTable(tableId: String) {
        tableOpening.value = true
        this.tableId = tableId
    }

    /**
     * On failure, tableOpening and tableId stay as they were, so the table still counts as open.
     */
    fun closeTable() {
        viewModelScope.launch {
            val shopId = user?.shopId ?: ""
            val result = tableRepository.closeTable(
                shopId = shopId,
                tableId = tableId,
            )
            result.onSuccess {
                clearOpenTable()
                applyFilter()
            }
        }
    }

    fun clearOpenTable() {
        tableOpening.value = false
        tableId = ""
    }

    fun collectEventUpdateEvent() {
        viewModelScope.launch {
            // A seat-count change only rebuilds the query and requests a list refresh.
            EventBus.shopSeatCountChanges.collect {
                applyFilter()
            }
        }
        // Reloads the affected table and increments its badge counter
        viewModelScope.launch {
            EventBus.producerToTableSyncEvents.collect {
                val tableId = it.data?.tableId
                // With no table id there is nothing to reload or badge, so the whole list is
                // refreshed instead.
                if (tableId.isNullOrBlank()) {
                    applyFilter()
                    return@collect
                }
                val orderId = it.data?.orderId
                val shopId = user?.shopId ?: ""
                val result = tableRepository.getTableList(
                    shopId = shopId,
                    tableIds = listOf(tableId),
                )
                result.onSuccess {
                    val item = it.items?.firstOrNull()
                    if (item != null) {
                        eventFlow.value = EventModel("refresh_table_by_id", item)
                    }
                }
                // If reloading the single table fails, the code falls back to a full list refresh;
                // the badge below is updated in either case.
                result.onFailure {
                    applyFilter()
                }
                // Example: three events for table "A", two of them carrying order ids "o1" and
                // "o2", leave count 3 and orderIdList ["o1", "o2"].
                if (tableBadges.containsKey(tableId)) {
                    val badge = tableBadges[tableId]!!
                    badge.count.value += 1
                    if (orderId?.isNotBlank() == true) {
                        badge.orderIdList.add(orderId)
                    }
                } else {
                    val badge = TableBadgeModel(mutableStateOf(1), arrayListOf())
                    if (orderId?.isNotBlank() == true) {
                        badge.orderIdList.add(orderId)
                    }
                    tableBadges[tableId] = badge
                }
            }
        }
    }

    fun collectMainEvent() {
        viewModelScope.launch {
            // Null events are skipped, and event names other than the two below are ignored.
            RefreshEventBus.refreshEvents.collect { event ->
                if (event == null) {
                    return@collect
                }
                when (event.event) {
                    "refresh_table_page" -> refreshPage()
                    "refresh_call_waiter_entry" -> {
                        viewModelScope.launch {
                            getCallServiceEntryConfig()
                        }
                    }
                }
            }
        }
    }

    /**
     * On failure, callServiceEnabled keeps its last value, which starts as false.
     */
    private fun getCallServiceEntryConfig() {
        viewModelScope.launch {
            val shopId = user?.shopId ?: ""
            val result = callServiceRepository.getCallServiceEntryConfig(shopId)
            result.onSuccess {
                callServiceEnabled.value = it
            }
        }
    }

    private fun getFilterBarGroupList() {
        viewModelScope.launch {
            val shopId = user?.shopId ?: ""
            val result = tableRepository.getTableFilterGroupList(shopId)
            result.onSuccess {
                // A null group list leaves the filter bar's groups unchanged; otherwise each group
                // becomes an item whose value is its group_id.
                it?.map {
                    FilterBarItemModel(
                        name = it.name,
                        value = it.group_id,
                    )
                }?.let {
                    filterBarState.setGroupDataList(it.toMutableList())
                }
            }
        }
    }

    /**
     * Arguments are passed positionally as shopId, keyword, groupId, status and true; without a
     * user the shopId is empty.
     */
    private fun buildQueryParams(): MutableMap<String, Any> {
        val shopId = user?.shopId ?: ""
        return tableRepository.build(
            shopId,
            keyword.value,
            filterBarState.groupId,
            filterBarState.status,
            true,
        ).toMutableMap()
    }

    /**
     * The two collectors are launched at once, outside the coroutine, so they can run before the
     * user is loaded.
     */
    fun initPage() {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            // Loaded before the paging flow is built, because filterMap's first access calls
            // buildQueryParams, which reads the user's shopId.
            val localUser = userRepository.getUserInfoFromLocal()
            setUser(localUser?.user)
            // cachedIn keeps loaded pages in viewModelScope so later collectors share them instead
            // of reloading.
            val pagingData = tableRepository.getTablePagingFlow(
                filterMap,
                null,
            ).cachedIn(viewModelScope)
            setPagingData(pagingData)
            getFilterBarGroupList()
            initShopModuleSetting()
            // Completed is set once the paging flow exists; the group list and call-service config
            // may still be loading, since those calls only launch work.
            loadState.value = LoadState.Completed
            getCallServiceEntryConfig()
        }
        collectEventUpdateEvent()
        collectMainEvent()
    }
}
