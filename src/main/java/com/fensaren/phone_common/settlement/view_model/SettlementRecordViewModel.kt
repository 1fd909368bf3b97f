/*
 * Builds the paged flow of the shop's server batch settlement records. loadRecordState reads the
 * signed-in shop and sets pagingDataFlow, which SettlementRecordPage collects. Each page comes
 * from a ServerSettleRecordPagingSource that shares one request.
 */
package com.fensaren.phone_common.settlement.view_model

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.shiftsettlement.api.ShiftSettlementApi
import com.fensaren.data.change_schedule.model.ServerSettleRequestModel
import com.fensaren.data.change_schedule.model.TransactionItem
import com.fensaren.data.change_schedule.paging.ServerSettleRecordPagingSource
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.user.repository.UserRepository
import kotlinx.coroutines.flow.Flow

/** The batch settlements the shop's terminals reported, newest first, page by page. */
class SettlementRecordViewModel(
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val userRepository: UserRepository,
    private val changeScheduleApi: ShiftSettlementApi,
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Null until loadRecordState succeeds.
     */
    var pagingDataFlow: Flow<PagingData<TransactionItem>>? = null

    /** Sets up the record list of the current shop; false when no shop is signed in. */
    suspend fun loadRecordState(activity: Activity): Boolean {
        // Without a locally stored user or shop id the flow is left as it was.
        val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: return false
        // Only records of the "pax_store" platform are requested.
        val request = ServerSettleRequestModel(shopId = shopId, platform = "pax_store")
        // The page size comes from the request model, so pager and request agree.
        pagingDataFlow = Pager(PagingConfig(pageSize = request.pageSize)) {
            // The factory makes a fresh paging source on each invalidation, each one given the
            // same request object.
            ServerSettleRecordPagingSource(changeScheduleApi).apply { this.request = request }
        }.flow.cachedIn(viewModelScope)
        return true
    }
}
