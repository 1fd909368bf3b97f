/*
 * Loads the shop's unsettled card payments for a DeJaVoo terminal and ends the batch for them.
 * checkDeJaVoo reads the terminal config to decide whether this flow applies. initPage then loads
 * the list through refresh, and onResume refreshes it again after a load that completed. endBatch
 * sends the distinct device ids of the listed payments, writes each device's result into
 * statusMessage, and reloads on success. The state fields are Compose state read by
 * DeJaVooSettlementPage.
 */
package com.fensaren.phone_common.settlement.view_model

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.LoadState
import kotlinx.coroutines.launch

/**
 * Batch settlement when the shop's terminal is a DeJaVoo one: the unsettled card payments of the
 * shop, closed at the backend for every terminal at once.
 */
class DeJaVooSettlementViewModel(
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val barTabRepository: BarTabRepository,
    private val checkoutRepository: CheckoutRepository,
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Starts at NoLoading, moves to Loading in initPage, then to Completed, Empty or Error after
     * each refresh.
     */
    val loadState = mutableStateOf(LoadState.NoLoading)
    val showMoreMenu = mutableStateOf(false)
    val showEndBatchDialog = mutableStateOf(false)
    val unsettledTransactions = mutableStateListOf<UnSettledTransactionModel>()
    val currentDeviceId = mutableStateOf("")
    val statusMessage = mutableStateOf("")

    /**
     * Takes effect only while the view model observes a lifecycle; a list that loaded empty or
     * failed is not reloaded on resume.
     */
    override fun onResume(owner: LifecycleOwner) {
        if (loadState.value == LoadState.Completed) refresh()
    }

    fun checkDeJaVoo(context: Context, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val config = shopRepository.getPaymentTerminalConfig()
            // An empty string when there is no config or it has no serial number.
            currentDeviceId.value = config?.sn.orEmpty()
            // True only for the exact connect type "Dejavoo"; a missing config gives false.
            onResult(config?.connectType == "Dejavoo")
        }
    }

    fun initPage() {
        loadState.value = LoadState.Loading
        // refresh itself never sets Loading, so reloads on resume keep the current list on screen.
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // The shop id is "" when no user is stored locally.
            changeScheduleRepository.queryUnSettledTransactionList(userRepository.getUserInfoFromLocal()?.user?.shopId.orEmpty(), 0, 0, null, null)
                .onSuccess {
                    // Clearing first replaces the list instead of appending to it.
                    unsettledTransactions.clear()
                    unsettledTransactions.addAll(it.items.orEmpty())
                    // Completed needs at least one transaction; an empty result gives Empty.
                    loadState.value = if (unsettledTransactions.isEmpty()) LoadState.Empty else LoadState.Completed
                }
                .onFailure { loadState.value = LoadState.Error }
        }
    }

    fun endBatch(isCompelSettled: Boolean) {
        // The dialog hides before the request starts.
        showEndBatchDialog.value = false
        viewModelScope.launch {
            // Null device ids are dropped and repeats kept once; payments on A, A, null and B send
            // [A, B].
            val devices = unsettledTransactions.mapNotNull { it.device_id }.distinct().toTypedArray()
            changeScheduleRepository.updateDeJaVooTransactionSettle(userRepository.getUserInfoFromLocal()?.user?.shopId.orEmpty(), devices, isCompelSettled)
                .onSuccess { items ->
                    statusMessage.value = items.orEmpty().joinToString { "${it?.deviceId}: ${it?.settleStatus}" }
                    // The list is reloaded only after success; a failure just shows its message.
                    refresh()
                }
                .onFailure { statusMessage.value = it.message.orEmpty() }
        }
    }
}
