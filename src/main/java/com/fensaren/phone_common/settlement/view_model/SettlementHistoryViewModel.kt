/*
 * Prepares a paged list of unsettled transactions for one shop. initPage runs in viewModelScope:
 * it sets a loading state, reads the shop id from the locally stored user into the request map,
 * builds the paging flow and caches it in viewModelScope. After a fixed pause it marks loading as
 * complete.
 */
package com.fensaren.phone_common.settlement.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class SettlementHistoryViewModel(
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    /**
     * Null until the coroutine started by initPage assigns it, so readers must wait for that or
     * handle null.
     */
    var pagingDataFlow: Flow<PagingData<UnSettledTransactionModel>>? = null

    /**
     * Reused across calls; a repeated initPage overwrites the same shop_id key.
     */
    private val requestParams: MutableMap<String, Any> = mutableMapOf()

    var deviceSn: String = ""
    fun initPage(deviceSn: String) {
        this.deviceSn = deviceSn
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val userRepoResult = userRepository.getUserInfoFromLocal()

            val shopId = userRepoResult?.user?.shopId ?: ""
            requestParams["shop_id"] = shopId
            pagingDataFlow =
                changeScheduleRepository.queryUnSettledTransactionPages(requestParams)
                    .cachedIn(viewModelScope)
            // Completed is set after a fixed 1500 ms wait, not when the first page actually
            // arrives.
            delay(1500)
            loadState.value = LoadState.Completed
        }
    }

}
