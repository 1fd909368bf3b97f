/*
 * Tracks the shop's shift state in Compose state fields and updates them from the change-schedule
 * repository. loadShift sets whether a shift is ongoing and whether the shift feature is on.
 * loadShiftInfo fetches the current shift and then reruns loadShift. startShift and endShift call
 * the repository and, on success, reload through those same methods, so the ongoing and feature
 * flags only change when the server answers. Failures are written to errorMessage.
 */
package com.fensaren.phone_common.manage.shift.view_model

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.log.LogUtils
import com.fensaren.data.change_schedule.model.ShiftInfoModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepositoryShiftEnd
import com.fensaren.data.change_schedule.repository.getOnGoingShiftWithErrorHandler
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.project_common.net.CommonException
import kotlinx.coroutines.launch

/**
 * The current shift of the shop: whether one is open, the warning shown when a payment needs one,
 * and starting (with the opening cash) and ending it.
 */
class ShiftViewModel(
    private val userRepository: UserRepository,
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val shopRepository: ShopRepository,
) : ViewModel() {

    /**
     * Private; it is read through shouldShowWarning and written by both setShowWarning and
     * setShowStartShiftDialog.
     */
    private val showWarning = mutableStateOf(false)
    val showStartShift = mutableStateOf(false)
    val haveOngoingShift = mutableStateOf(false)
    val shiftFeatureOpen = mutableStateOf(false)
    val currentShift = mutableStateOf<ShiftInfoModel?>(null)
    val errorMessage = mutableStateOf<String?>(null)

    fun shouldShowWarning(): Boolean = showWarning.value

    fun setShowWarning(show: Boolean) {
        showWarning.value = show
    }

    fun setShowStartShift(show: Boolean) {
        showStartShift.value = show
    }

    fun setShowStartShiftDialog(show: Boolean) {
        showWarning.value = show
    }

    fun loadShift() {
        viewModelScope.launch {
            val model = changeScheduleRepository.getOnGoingShiftWithErrorHandler(LogUtils.callStack(), userRepository.getUserInfoFromLocal()?.user?.shopId.orEmpty())
            // Any non-zero code leaves both flags at their previous values.
            if (model.code == 0) {
                haveOngoingShift.value = model.data?.haveOnGoingShift == true
                // The feature counts as open only when its status is exactly "open".
                shiftFeatureOpen.value = model.data?.shiftFeatureStatus == "open"
            }
        }
    }

    fun refreshShift() = loadShift()

    fun loadShiftInfo() {
        viewModelScope.launch {
            // A failed query keeps the previous current shift, and loadShift still runs after it.
            changeScheduleRepository.queryCurrentShift(userRepository.getUserInfoFromLocal()?.user?.shopId.orEmpty())
                .onSuccess { currentShift.value = it }
            loadShift()
        }
    }

    fun startShift(startCash: Long) {
        viewModelScope.launch {
            changeScheduleRepository.startChangeSchedule(userRepository.getUserInfoFromLocal()?.user?.shopId.orEmpty(), startCash)
                .onSuccess {
                    showStartShift.value = false
                    errorMessage.value = null
                    loadShiftInfo()
                }
                .onFailure { errorMessage.value = (it as? CommonException)?.msg ?: it.message }
        }
    }

    fun endShift(actualEndCash: Long) {
        viewModelScope.launch {
            // With no current shift, shift_id is sent as an empty string.
            val params = mapOf("shop_id" to userRepository.getUserInfoFromLocal()?.user?.shopId.orEmpty(), "shift_id" to currentShift.value?.shift_id.orEmpty(), "actual_end_cash" to actualEndCash)
            val model = ChangeScheduleRepositoryShiftEnd(LogUtils.callStack(), changeScheduleRepository, params)()
            if (model.code == 0) {
                // currentShift is cleared so the ended shift is no longer shown, and then the
                // flags are reloaded.
                currentShift.value = null
                loadShift()
            } else {
                errorMessage.value = model.msg
            }
        }
    }
}
