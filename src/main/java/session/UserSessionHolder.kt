package session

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

    fun getUser() = userState
    fun currentUser() = userState
    fun getPinLoginEnabled() = pinLoginEnabled
    fun getShiftFeatureActivated() = shiftFeatureActivated
}
