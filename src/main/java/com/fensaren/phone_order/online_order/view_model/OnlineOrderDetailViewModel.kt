/*
 * Holds the state of the online order detail screen. loadOrderDetail stores the id and status,
 * then launches in viewModelScope, asks OrderRepository for the detail and moves loadState from
 * Loading to Completed or Error. orderDetail is assigned before Completed is set, so an observer
 * of loadState can read it once Completed appears. page is a separate Compose state changed only
 * through setPage.
 */
package com.fensaren.phone_order.online_order.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.phone_common.model.LoadState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class OnlineOrderDetailViewModel @Inject constructor(
    private val repository: OrderRepository
) : ViewModel() {

    val page: MutableState<Int> = mutableStateOf(0)
    /**
     * Plain field, not Compose state, so readers learn of changes only through loadState.
     */
    var orderDetail: OnlineOrderDetailModel? = null
    var loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)
        private set

    private var orderId = ""
    var orderStatus = ""
        private set

    fun loadOrderDetail(orderId: String, orderStatus: String) {
        this.orderId = orderId
        this.orderStatus = orderStatus
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            // On failure orderDetail keeps its previous value, which is null on the first load.
            val result = repository.getOnlineOrderDetail(orderId)
            result.onSuccess {
                orderDetail = it
                loadState.value = LoadState.Completed
            }
            result.onFailure {
                loadState.value = LoadState.Error
            }
        }
    }

    fun setPage(page: Int) {
        this.page.value = page
    }

}
