/*
 * Backs a call-service list screen with four pieces of state: the tab status, a Paging flow built
 * for that status, a Compose load state, and a shared flow of one-shot events. setServiceStatus
 * must run before pagingFlow() returns anything, because the flow is only created there, inside a
 * coroutine. handle and markHandled send their change to the repository and report the outcome
 * through the event flow: "refresh_order_list" on success, or "toast" with a failure text. The
 * shop id is read again from the locally stored user on every call.
 */
package com.fensaren.phone_manage.call_service.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.fensaren.data.manage.model.CallServiceListItemModel
import com.fensaren.data.manage.repository.CallServiceRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_manage.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * One tab of call-waiter requests ("unhandled" or "handled"); handling a request refreshes the
 * list, where it then no longer shows among the unhandled ones.
 */
class CallServiceViewModel(
    private val callServiceRepository: CallServiceRepository,
    private val userRepository: UserRepository,
) : ViewModel() {

    private val loadState = mutableStateOf(LoadState.NoLoading)
    /**
     * With no replay, an event emitted while nothing collects is dropped. The buffer of 8 only
     * lets emit return without waiting for a slow collector.
     */
    private val events = MutableSharedFlow<EventModel<String>?>(extraBufferCapacity = 8)
    /**
     * Starts as "unhandled" and changes only through setServiceStatus.
     */
    private var status = "unhandled"
    /**
     * Stays null until the first setServiceStatus coroutine assigns it, so callers must handle
     * null.
     */
    private var pagingFlow: Flow<PagingData<CallServiceListItemModel>>? = null

    fun loadState(): MutableState<LoadState> = loadState

    fun eventFlow(): Flow<EventModel<String>?> = events

    fun pagingFlow(): Flow<PagingData<CallServiceListItemModel>>? = pagingFlow

    fun currentTab(): String = status

    /**
     * Each call replaces the paging flow with a new one for the given status.
     */
    fun setServiceStatus(serviceStatus: String) {
        status = serviceStatus
        viewModelScope.launch {
            // cachedIn keeps the pages already loaded for as long as viewModelScope lives, so
            // collecting the flow again does not reload from the start.
            pagingFlow = callServiceRepository.getCallServiceRecordPagingFlow(shopId(), status).cachedIn(viewModelScope)
            // Completed is written only after pagingFlow is assigned. A screen waiting for
            // Completed therefore reads a non-null flow. This method never sets Loading.
            loadState.value = LoadState.Completed
        }
    }

    fun handle(recordId: String) {
        viewModelScope.launch {
            // Success and failure both go through the event flow rather than through state.
            callServiceRepository.updateCallServiceRecordStatus(shopId(), recordId)
                .onSuccess { events.emit(EventModel("refresh_order_list")) }
                .onFailure { events.emit(EventModel("toast", StringUtils.getString(R.string.common_fail))) }
        }
    }

    fun markHandled(recordIds: List<String>) {
        viewModelScope.launch {
            // Empty ids are dropped first. A list of only empty ids is still sent, as an empty
            // list.
            callServiceRepository.batchHandleCallServiceRecord(shopId(), recordIds.filter { it.isNotEmpty() })
                .onSuccess { events.emit(EventModel("refresh_order_list")) }
                .onFailure { events.emit(EventModel("toast", StringUtils.getString(R.string.common_fail))) }
        }
    }

    /**
     * A missing user or shop gives an empty string, which is passed to the repository unchanged.
     */
    private suspend fun shopId(): String = userRepository.getUserInfoFromLocal()?.user?.shopId.orEmpty()
}
