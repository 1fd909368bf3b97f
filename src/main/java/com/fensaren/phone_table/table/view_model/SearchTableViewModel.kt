/*
 * Backs the table search screen. initData reads the shop id, fills queryParams, creates the paging
 * flow once and caches it in the view model scope, and loads the group filter list. Later searches
 * and filter changes rebuild queryParams in place and announce refresh_table_list through
 * eventFlow. onTableClick stores a target table and opens a confirm dialog; confirmMoveTable then
 * calls changeTable and reports the outcome as an event. The update setters must run before
 * initData, since tableId is read there.
 */
package com.fensaren.phone_table.table.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.table.query.build
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_table.table.model.TablePageFilterBarStateModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Searches the tables by number; with an order id given, a tapped table is offered as the table the
 * order moves to.
 */
class SearchTableViewModel(
    private val tableRepository: TableRepository,
    private val userRepository: UserRepository,
) : ViewModel() {
    private val loadState = mutableStateOf(LoadState.NoLoading)
    private val searchKey = mutableStateOf("")
    private val filterBarState = TablePageFilterBarStateModel()
    /**
     * Holds only the latest event; a collector that subscribes late sees just that one.
     */
    val eventFlow = MutableStateFlow<EventModel<String>?>(null)
    private val showMoveTableDialog = mutableStateOf(false)
    private var tablePagingFlow: Flow<PagingData<TableListItemModel>>? = null
    /**
     * refresh clears and refills this same map instead of creating a new paging flow.
     */
    private val queryParams = mutableMapOf<String, Any>()
    private var shopId = ""
    private var orderId = ""
    private var tableNumber = ""
    private var tableId = ""
    private var targetTableId = ""
    private var targetTableNum = ""
    private var targetTableStatus = ""

    fun loadState(): MutableState<LoadState> = loadState
    fun searchKey(): MutableState<String> = searchKey
    fun filterBarState() = filterBarState
    fun eventFlow() = eventFlow
    fun showMoveTableDialog(): MutableState<Boolean> = showMoveTableDialog
    fun tablePagingFlow() = tablePagingFlow
    fun targetTableNum() = targetTableNum
    fun targetTableStatus() = targetTableStatus

    fun updateOrderId(orderId: String) { this.orderId = orderId }
    fun updateTableNumber(tableNumber: String) { this.tableNumber = tableNumber }
    fun updateTableId(tableId: String) { this.tableId = tableId }

    fun initData() {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            // With no user stored locally, the shop id stays empty.
            shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
            queryParams.putAll(buildQuery())
            // The order's own table is left out of the results.
            tablePagingFlow = tableRepository.getTablePagingFlow(queryParams, tableId.ifBlank { null }).cachedIn(viewModelScope)
            // A failed or null group list leaves the area drop-down as it was, and loading still
            // completes.
            tableRepository.getTableFilterGroupList(shopId).onSuccess { groups ->
                groups?.map { com.fensaren.phone_table.table.model.FilterBarItemModel(it.name, it.group_id) }
                    ?.let { filterBarState.setGroupDataList(it) }
            }
            loadState.value = LoadState.Completed
        }
    }

    /**
     * Reads the current keyword and the filter bar's group and status, so it picks up whatever
     * changed before the call.
     */
    private fun buildQuery() = tableRepository.build(shopId, searchKey.value, filterBarState.groupId, filterBarState.status, true)

    private fun refresh() {
        queryParams.clear()
        queryParams.putAll(buildQuery())
        // The nanoTime payload gives each refresh event a new value, so two refreshes in a row are
        // not both the same event.
        eventFlow.value = EventModel("refresh_table_list", System.nanoTime().toString())
    }

    fun updateSearchKey(key: String) {
        searchKey.value = key
        refresh()
    }

    /**
     * refresh rebuilds the query from filterBarState and searchKey.
     */
    fun updateFilter(filter: TablePageFilterBarStateModel) = refresh()

    fun onTableClick(tableId: String, tableNum: String, status: String) {
        // Nothing happens without an order, or when the tapped table is the order's own table; for
        // example, with a blank orderId no dialog opens.
        if (orderId.isBlank() || tableId == this.tableId) return
        targetTableId = tableId
        targetTableNum = tableNum
        targetTableStatus = status
        // The target fields stay set until the next accepted tap, for the dialog to show and for
        // confirmMoveTable to use.
        showMoveTableDialog.value = true
    }

    fun dismissMoveTableDialog() {
        showMoveTableDialog.value = false
    }

    fun confirmMoveTable() {
        // The dialog closes before the request. The outcome arrives only as move_table_success, or
        // as a toast event carrying the error message.
        showMoveTableDialog.value = false
        viewModelScope.launch {
            tableRepository.changeTable(shopId, orderId, targetTableId)
                .onSuccess { eventFlow.value = EventModel("move_table_success") }
                .onFailure { eventFlow.value = EventModel("toast", it.message) }
        }
    }
}
