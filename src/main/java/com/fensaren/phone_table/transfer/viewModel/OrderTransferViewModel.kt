/*
 * Loads the staff on the current shift for the order-transfer page and, once one is picked,
 * assigns the order to that person. confirm sends the order and shop ids that loadOrder stored, so
 * loadOrder has to run first. The page reads the Compose state through the accessor functions and
 * watches eventFlow for the close event, which dismiss and a successful confirm both emit.
 */
package com.fensaren.phone_table.transfer.viewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.shop.model.OnGoingShiftStaffItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_table.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** Hands an order to another staff member on the current shift. */
class OrderTransferViewModel(
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    private val orderRepository: OrderRepository,
) : ViewModel() {
    private val loadState = mutableStateOf(LoadState.NoLoading)
    private val isLoading = mutableStateOf(false)
    private val accounts = mutableStateListOf<OnGoingShiftStaffItemModel>()
    private val selectedAccount = mutableStateOf<OnGoingShiftStaffItemModel?>(null)
    val eventFlow = MutableStateFlow<EventModel<String>?>(null)
    private var orderId = ""
    /**
     * Filled inside loadOrder's coroutine from the locally stored user; a missing user or shop
     * leaves it empty, and confirm then sends an empty shop id.
     */
    private var shopId = ""

    fun loadState(): MutableState<LoadState> = loadState
    fun isLoading(): MutableState<Boolean> = isLoading
    fun accounts(): List<OnGoingShiftStaffItemModel> = accounts
    /**
     * Returned as MutableState so the page can write it; nothing in this class sets it, so confirm
     * acts only on a choice the page stores here.
     */
    fun selectedAccount(): MutableState<OnGoingShiftStaffItemModel?> = selectedAccount

    fun loadOrder(orderId: String?) {
        this.orderId = orderId ?: ""
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
            // The repository fails as well when no one is on shift, so a failure shows the page with no staff
            accounts.clear()
            accounts.addAll(shopRepository.getOnGoingShiftStaffs(shopId).getOrDefault(emptyList()))
            loadState.value = LoadState.Completed
        }
    }

    fun dismiss() {
        eventFlow.value = EventModel("table_detail_page_to_transfer_close_page")
    }

    fun confirm() {
        // With no staff member picked, confirm returns at once: no spinner and no request.
        val employeeId = selectedAccount.value?.user_id ?: return
        // Set before the launch so the spinner shows at once; the coroutine clears it before
        // handling success or failure.
        isLoading.value = true
        viewModelScope.launch {
            val result = orderRepository.assignToEmployee(employeeId, orderId, shopId)
            isLoading.value = false
            // Success closes the page through the same event dismiss sends; failure keeps the page
            // open with a toast, so the user can pick again.
            result.onSuccess { eventFlow.value = EventModel("table_detail_page_to_transfer_close_page") }
                .onFailure { ToastUtils.showLong(R.string.common_fail) }
        }
    }
}
