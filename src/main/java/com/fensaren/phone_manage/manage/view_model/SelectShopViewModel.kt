/*
 * loadData marks the screen Loading and reads the current shop id from the stored user. It then
 * fetches the shops for the user id and replaces the list, ending in Empty, Completed or Error.
 * selectShop writes the chosen shop into the stored user and refreshes that shop's settings cache,
 * and only then updates selectedShopId and emits the event. So by the time "switch_shop" arrives,
 * the new shop is already saved.
 */
package com.fensaren.phone_manage.manage.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.shop.model.TimezoneInfoShopListItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The shops of the signed-in account; choosing one makes it the current shop of the user and
 * sends "switch_shop".
 */
class SelectShopViewModel(
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
) : ViewModel() {

    private val loadState = mutableStateOf(LoadState.NoLoading)
    private val shops = mutableStateListOf<TimezoneInfoShopListItemModel>()
    /**
     * Empty until loadData reads the stored user, and empty when that user has no shop.
     */
    private val selectedShopId = mutableStateOf("")
    /**
     * Public so the screen can collect it. The one-slot buffer lets emit return without waiting
     * for a slow collector; with no collector, the event is dropped.
     */
    val eventFlow = MutableSharedFlow<EventModel<Any>?>(extraBufferCapacity = 1)

    fun loadState(): MutableState<LoadState> = loadState

    fun shopList(): List<TimezoneInfoShopListItemModel> = shops

    fun selectedShopId(): MutableState<String> = selectedShopId

    fun loadData() {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            // Set before the list arrives, so the current shop is already marked when the rows
            // appear.
            selectedShopId.value = userRepository.getUserInfoFromLocal()?.user?.shopId.orEmpty()
            shopRepository.getTimezoneInfoShopList(userRepository.getUserId())
                .onSuccess {
                    // Clearing first makes each load replace the list instead of appending to it.
                    // On failure the previous list stays.
                    shops.clear()
                    shops.addAll(it)
                    // For example, a successful empty response gives Empty, and three shops give
                    // Completed.
                    loadState.value = if (it.isEmpty()) LoadState.Empty else LoadState.Completed
                }
                .onFailure { loadState.value = LoadState.Error }
        }
    }

    fun selectShop(model: TimezoneInfoShopListItemModel) {
        // A shop without an id cannot be selected, and nothing happens.
        val shopId = model.shop_id ?: return
        // Choosing the shop that is already current does nothing and sends no event.
        if (shopId == selectedShopId.value) return
        viewModelScope.launch {
            // Without a stored user nothing is saved and no event is sent.
            val userInfo = userRepository.getUserInfoFromLocal() ?: return@launch
            userInfo.user.shopId = shopId
            userInfo.user.shopName = model.shop_name.orEmpty()
            userRepository.saveUser(userInfo)
            // Runs after the user is saved, so the cache is refreshed for the new shop id.
            shopRepository.updateShopSettingCache(shopId)
            selectedShopId.value = shopId
            eventFlow.emit(EventModel("switch_shop"))
        }
    }
}
