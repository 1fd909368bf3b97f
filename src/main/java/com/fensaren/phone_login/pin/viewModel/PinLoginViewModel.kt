package com.fensaren.phone_login.pin.viewModel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import account.logoutAndNavigate
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.login.exception.LoginOperationTooFrequentException
import com.fensaren.data.login.exception.LoginUnavailableAccountException
import com.fensaren.data.login.exception.LoginWithStoreNoPosException
import com.fensaren.data.login.exception.PinCodeInvalidException
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_login.R
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * PIN login to the shop the device was last logged in to: four digits log in as the staff member they
 * belong to. Wrong PINs are counted by ShopRepository; the one before the last warns, the last freezes
 * PIN login and sends the user to the password login, unlocking the device. The count grows while the screen
 * is open: a freeze still on when it opens sends the user to the password login at once, one that has lapsed
 * clears the count.
 */
class PinLoginViewModel(
    private val loginRepository: LoginRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository
) : ViewModel(), DefaultLifecycleObserver {

    val events = MutableStateFlow<EventModel<Any>?>(null)
    /** The message of the last failed try. */
    val errorMessage: MutableState<String> = mutableStateOf("")
    val shopName: MutableState<String> = mutableStateOf("")
    val inputPinCodeList = mutableStateListOf<String?>()
    private var shopId = ""
    private var loading = false

    override fun onCreate(owner: LifecycleOwner) {
        viewModelScope.launch {
            if (shopRepository.isFreezePinLogin()) return@launch freeze()
            shopRepository.getPinLoginShopInfo()?.let {
                shopId = it.shopId
                shopName.value = it.shopName
            }
        }
    }

    fun input(digit: String) {
        if (loading || inputPinCodeList.size >= PIN_LENGTH) return
        inputPinCodeList.add(digit)
        if (inputPinCodeList.size == PIN_LENGTH) login(inputPinCodeList.joinToString(""))
    }

    fun delete() {
        if (!loading) inputPinCodeList.removeLastOrNull()
    }

    private fun login(pinCode: String) {
        loading = true
        viewModelScope.launch {
            loginRepository.loginWithPin(pinCode, shopId, "mobile")
                .onSuccess { userInfo ->
                    shopRepository.clearPinLoginErrorTimes()
                    TokenManager.validateToken()
                    userRepository.saveUser(userInfo)
                    loginRepository.setPinNoLogin(false)
                    events.value = EventModel("login_success")
                }
                .onFailure { throwable ->
                    when (throwable) {
                        is PinCodeInvalidException -> wrongPin()
                        is LoginUnavailableAccountException -> events.value = EventModel("unavailable_account")
                        is LoginWithStoreNoPosException -> events.value = EventModel("store_without_pos")
                        is LoginOperationTooFrequentException -> events.value = EventModel("operation_to_frequent")
                        else -> events.value = EventModel("login_failed")
                    }
                }
            inputPinCodeList.clear()
            loading = false
        }
    }

    private suspend fun wrongPin() {
        val errorTimes = shopRepository.incrementPinLoginErrorTimes().errorTimes
        when {
            errorTimes >= MAX_WRONG_PINS -> {
                shopRepository.freezePinLogin()
                freeze()
            }
            errorTimes == MAX_WRONG_PINS - 1 -> events.value = EventModel("event_login_pin_will_logout1")
            // A new object each time, so that a repeated wrong PIN is emitted again.
            else -> events.value = EventModel("event_login_pin_code_invalid", Any())
        }
    }

    private suspend fun freeze() {
        events.value = EventModel("event_login_pin_freeze")
        loginRepository.setPinNoLogin(false)
        logoutAndNavigate(userRepository, shopRepository, StringUtils.getString(R.string.login_freeze_pin_to_account))
    }

    companion object {
        const val PIN_LENGTH = 4
        const val MAX_WRONG_PINS = 5
    }
}
