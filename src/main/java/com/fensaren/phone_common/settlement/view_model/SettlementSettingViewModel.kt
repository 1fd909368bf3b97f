/*
 * Holds the auto batch settlement setting as Compose state for a settings screen. initPage reads
 * the cached setting into autoBatchSettingState while stepping loadState through Loading and
 * Completed. save writes the chosen flag and time into that model, then either only raises the
 * enabled flag or, when disabled, persists at once. Persisting stamps the current time, stores the
 * model in both caches, shows a success toast and broadcasts a refresh event.
 */
package com.fensaren.phone_common.settlement.view_model

import android.app.TimePickerDialog
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cache2.DataCacheUtil
import app.events.RefreshEventBus
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.phone_common.R
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.project_common.cache.AppCache
import kotlinx.coroutines.launch
import java.util.Calendar

class SettlementSettingViewModel : ViewModel() {

    val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)

    private val enabledState = mutableStateOf(false)
    /**
     * Read-only view of enabledState, which only setEnabled changes.
     */
    val isEnabled: Boolean get() = enabledState.value
    val autoBatchSettingState = mutableStateOf(AutoBatchSettlementSettingModel())
    var timePickerDialog: TimePickerDialog? = null

    fun initPage() {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            val cachedSetting = DataCacheUtil.getAutoBatchSettlementSetting()

            autoBatchSettingState.value = cachedSetting!!
            loadState.value = LoadState.Completed
        }
    }


    fun save(autoBatchSettlementStatus: Boolean, time: String) {
        viewModelScope.launch {
            autoBatchSettingState.value.enable = autoBatchSettlementStatus
            autoBatchSettingState.value.time = time
            // Enabling only sets enabledState here, while disabling goes straight to saving.
            if (autoBatchSettingState.value.enable) {
                setEnabled(true)
            } else {
                //保存SettlementSetting
                saveAutoBatchSettlementSettingModel()
            }
        }
    }

    fun saveAutoBatchSettlementSettingModel() {
        viewModelScope.launch {
            // settingTime is set on the shared model, so the cached copy and the emitted event
            // both carry the same timestamp.
            autoBatchSettingState.value.settingTime = Calendar.getInstance().time
            // AppCache receives a new model built from the three fields, while DataCacheUtil and
            // the event get the live state object itself.
            AppCache.saveModel(
                Utils.getApp(), "AutoBatchSettlementSettingForSale", AutoBatchSettlementSettingModel(
                    autoBatchSettingState.value.enable,
                    autoBatchSettingState.value.time,
                    autoBatchSettingState.value.settingTime
                )
            )
            DataCacheUtil.setAutoBatchSettlementSetting(autoBatchSettingState.value)
            ToastUtils.showLong(R.string.common_success)
            RefreshEventBus.refreshEvents.emit(
                EventModel(
                    "main_event_auto_batch_settlement_config",
                    autoBatchSettingState.value
                )
            )
        }
    }

    fun setEnabled(isEnabled: Boolean) {
        enabledState.value = isEnabled
    }
}
