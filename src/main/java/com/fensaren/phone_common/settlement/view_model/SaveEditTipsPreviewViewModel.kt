/*
 * Keeps a list of edited tips for preview and sends them to the server when the user confirms.
 * setEditTips fills the observable list, and confirmSave reads it later, so it must be called
 * first. confirmSave runs in viewModelScope: it reads the shop id from the locally stored user,
 * turns each tip into a key/value map, and calls updateEnterTips. On success it shows a toast,
 * emits a save-success event and finishes the given activity. On failure it only shows a toast.
 */
package com.fensaren.phone_common.settlement.view_model

import android.app.Activity
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.R
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.settlement.model.EditTipsModel
import kotlinx.coroutines.launch
import events.AppEventBus

class SaveEditTipsPreviewViewModel(
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    /**
     * Compose-observable list, so the preview recomposes when setEditTips replaces its contents.
     */
    var editTips = mutableStateListOf<EditTipsModel>()

    fun setEditTips(tips: ArrayList<EditTipsModel>?) {
        // Clearing first makes each call replace the list rather than append to it; a null
        // argument leaves it empty.
        editTips.clear()
        tips?.let {
            editTips.addAll(it)
        }
    }

    fun confirmSave(activity: Activity) {
        viewModelScope.launch {
            val userRepoResult = userRepository.getUserInfoFromLocal()
            // If there is no stored user or shop id, the empty-string fallback is still sent.
            val shopId = userRepoResult?.user?.shopId ?: ""
            val tipsList = mutableListOf<MutableMap<String, Any?>>()
            editTips.forEach {
                // Each tip becomes its own map with three keys, so for example three tips produce
                // a three-element list.
                val map = hashMapOf<String, Any?>()
                map["amount"] = it.amount
                map["checkout_record_id"] = it.checkoutRecordId
                map["payment_method"] =it.paymentMethod
                tipsList.add(map)
            }
            val modifyTips = changeScheduleRepository.updateEnterTips(shopId, tipsList)
            // The success path emits the event before finishing the activity, so listeners are
            // notified while it is still open.
            if (modifyTips.isSuccess) {
                ToastUtils.showLong(R.string.common_success)
                AppEventBus.events.emit(EventModel<Any>("edit_tips_event_save_success"))
                activity.finish()
            }
            // A failed result shows the failure toast and leaves the activity open for a retry.
            if (modifyTips.exceptionOrNull() !=null) {
                ToastUtils.showLong(R.string.common_fail)
            }
        }

    }

}
