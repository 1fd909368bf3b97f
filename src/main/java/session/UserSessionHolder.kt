package session

import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.user.model.User
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The logged-in user and the shop switches that screens read while the session lasts; saveUser and the
 * main screen keep them current.
 */
object UserSessionHolder {
    val userState = MutableStateFlow<User?>(null)
    @get:JvmName("user")
    val user get() = userState
    val currentUser get() = userState
    val userFlow get() = userState
    private val pinLoginEnabled = MutableStateFlow(false)
    private val shiftFeatureActivated = MutableStateFlow(false)
    private val shiftSetting = MutableStateFlow<ShiftSettingModel?>(null)

    fun getUser() = userState
    fun currentUser() = userState
    fun getPinLoginEnabled() = pinLoginEnabled
    fun getShiftFeatureActivated() = shiftFeatureActivated
    fun shiftSettingFlow() = shiftSetting

    /** A shift setting that hides sensitive information restricts what the session may do. */
    fun isRestricted() = shiftSetting.value?.is_hide_sensitive_info == true

    /** Per-user permission checks are on while the shop logs in by PIN. */
    fun permissionEnabled() = pinLoginEnabled

    /** Whether [userId] is the logged-in user. */
    fun hasPermission(userId: String?) = userId != null && userId == userState.value?.userId
}
