/*
 * Keeps the list of a shop's unhandled service calls in snapshot state, so screens recompose when
 * refresh replaces it.
 */
package com.fensaren.phone_common.manage.call_service_notification.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.manage.model.CallServiceListItemModel
import com.fensaren.data.manage.repository.CallServiceRepository
import com.fensaren.data.user.repository.UserRepository
import kotlinx.coroutines.launch

/**
 * The shop's unhandled service calls, shared by the main screens; refresh reloads them. A failed
 * load keeps the previous list.
 */
class CallServiceNotificationViewModel(
    private val callServiceRepository: CallServiceRepository,
    private val userRepository: UserRepository,
) : ViewModel() {
    val unhandledList = mutableStateListOf<CallServiceListItemModel>()

    fun refresh() {
        viewModelScope.launch {
            // Without a stored user or shop id, the refresh returns at once and the list stays
            // unchanged.
            val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: return@launch
            callServiceRepository.getCallServiceRecordUnhandledList(shopId).onSuccess {
                // Clearing first makes the new result replace the list instead of being appended
                // to it.
                unhandledList.clear()
                unhandledList.addAll(it)
            }
        }
    }
}
