/*
 * Decides whether the online-order view is available to the signed-in user. It reads the user from
 * local storage, fetches the shop's online-order entry config and combines it with two remote
 * config flags and the user's permissions. loadState goes Loading, then Completed once the request
 * returns, whether or not it succeeds. On failure canViewOnlineOrder keeps its previous value,
 * which starts as false.
 */
package com.fensaren.phone_order.main_order.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import app.config.MobConfig
import kotlinx.coroutines.launch

class HistoryOrderViewModel(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {
    var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
        private set
    val pageIndex = mutableStateOf(0)
    val canViewOnlineOrder = mutableStateOf(false)

    fun initPage() {
        loadState.value = LoadState.Loading
        viewModelScope.launch {
            val userInfo = userRepository.getUserInfoFromLocal()
            val user = userInfo?.user
            // With no stored user, or a user without a shop id, the request still runs, using an
            // empty shop id.
            val shopId = user?.shopId ?: ""
            val response = shopRepository.getOnlineOrderEntryConfig(shopId)
            response.onSuccess {
                // The safe cast followed by == true turns a missing or non-Boolean flag into
                // false.
                val selfPickUpEntrance = MobConfig.configData["self_pick_up_entrance"] as? Boolean == true
                val selfDeliveryEntrance = MobConfig.configData["self_delivery_entrance"] as? Boolean == true
                val permissions = user?.permissions
                // Visible when an enabled entrance is accepted by the shop and the user holds the permission
                canViewOnlineOrder.value = (selfPickUpEntrance && it.is_accept_self_pick_up == true || selfDeliveryEntrance && it.self_delivery_setting?.is_accept == true) && permissions?.contains("view_online_order") == true
            }
            // Runs after both success and failure, because only onSuccess is handled.
            loadState.value = LoadState.Completed
        }
    }
}
