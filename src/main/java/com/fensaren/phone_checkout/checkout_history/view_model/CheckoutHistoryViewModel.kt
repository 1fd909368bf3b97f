/*
 * Holds the load state and the record list that CheckoutHistoryPage shows. loadHistory sets
 * Loading, takes the shop id from the locally stored user, and queries the repository. Success
 * replaces the list and ends in Empty or Completed. Failure sets Error and leaves the list as it
 * was.
 */
package com.fensaren.phone_checkout.checkout_history.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import kotlinx.coroutines.launch

/**
 * The checkouts made so far on one order, as the shop's checkout record list returns them.
 */
class CheckoutHistoryViewModel(
    private val userRepository: UserRepository,
    private val checkoutRepository: CheckoutRepository
) : ViewModel() {
    /**
     * This starts at NoLoading, which the page shows as no data until a load begins.
     */
    val loadState = mutableStateOf(LoadState.NoLoading)
    val historyList = mutableStateListOf<CheckoutHistoryModel>()

    fun loadHistory(orderId: String) {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
            checkoutRepository.getCheckoutHistory(orderId, shopId)
                .onSuccess {
                    // Clearing first means repeated loads replace the records rather than append
                    // duplicates.
                    historyList.clear()
                    historyList.addAll(it.orEmpty())
                    loadState.value = if (historyList.isEmpty()) LoadState.Empty else LoadState.Completed
                }
                .onFailure { loadState.value = LoadState.Error }
        }
    }
}
