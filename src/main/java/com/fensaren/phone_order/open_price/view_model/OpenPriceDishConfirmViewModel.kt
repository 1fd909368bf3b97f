/*
 * Loads the open-price dish list for one order and holds it as Compose state. initPage stores the
 * order id, sets loading, takes the shop id from the locally stored user, then fetches the list
 * and sets loadState to Completed or Error.
 */
package com.fensaren.phone_order.open_price.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import kotlinx.coroutines.launch

class OpenPriceDishConfirmViewModel(
    private val orderRepository: OrderRepository, private val userRepository: UserRepository
) : ViewModel() {

    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    var orderId: String = ""
        private set

    val dishList = mutableStateListOf<OpenPriceListModel>()

    fun initPage(orderId: String) {
        this.orderId = orderId
        loadState.value = LoadState.Loading
        viewModelScope.launch {
            val userInfo = userRepository.getUserInfoFromLocal()
            // A missing user or shop id becomes an empty string, and the request is still sent
            // with it.
            val shopId = userInfo?.user?.shopId ?: ""
            val resultV2 = orderRepository.getOpenPriceList(shopId, orderId)
            resultV2.onSuccess {
                // Clearing first makes a repeat initPage replace the list; null or empty items
                // leave it empty but still complete.
                dishList.clear()
                if (!it?.items.isNullOrEmpty()) {
                    dishList.addAll(it!!.items!!)
                }
                loadState.value = LoadState.Completed
            }
            resultV2.onFailure {
                loadState.value = LoadState.Error
            }
        }
    }
}
