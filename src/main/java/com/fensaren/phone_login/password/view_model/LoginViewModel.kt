/*
 * Runs a phone password login screen. Username, password, loading and entrance flags are Compose
 * state, and outcomes go out as named events on eventFlow. initPage reads config flags and, when
 * the register entrance is on, listens on the login event bus so a web registration success fills
 * in the credentials and calls login. login calls the repository and maps each failure to an event
 * name. On success, performLogin checks permission, stores user, country, timezone and PIN-login
 * shop data, then runs three shop requests in parallel before emitting login_success.
 */
package com.fensaren.phone_login.password.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import util.isTrue
import app.config.MobConfig
import login.LoginEventBus
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import app.format.AppRuntimeConfig
import timezone.syncTimezone
import com.fensaren.data.login.exception.AccountNotExistException
import com.fensaren.data.login.exception.LoginIncorrectAccountException
import com.fensaren.data.login.exception.LoginOperationTooFrequentException
import com.fensaren.data.login.exception.LoginUnavailableAccountException
import com.fensaren.data.login.exception.LoginWithStoreNoPosException
import com.fensaren.data.login.exception.LoginWrongCountryException
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.model.PinLoginShopInfoModel
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.UserInfo
import com.fensaren.data.user.model.isCompanyAccount
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.login.model.LoginInfoModel
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class LoginViewModel(
    private val loginRepository: LoginRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository
) : ViewModel() {

    val loadState: MutableState<LoadState> = mutableStateOf(LoadState.NoLoading)
    /**
     * Holds only the latest event and starts as null, so the screen reads whichever event name was
     * set last.
     */
    val eventFlow = MutableStateFlow<EventModel<Any?>?>(null)

    val username: MutableState<String> = mutableStateOf("")
    val password: MutableState<String> = mutableStateOf("")

    val registerEntrance: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Kept so a repeated initPage call does not start a second collector while the first one is
     * still active.
     */
    private var webRegisterEventJob: Job? = null

    /**
     * Created on first access and only written when the register entrance is off.
     */
    val applyEntranceState : MutableState<Boolean> by lazy {
        mutableStateOf(false)
    }

    val backupName: MutableState<String> = mutableStateOf("")

    /**
     * Ignores every event except web_page_register_success, whose data must be a LoginInfoModel
     * because the cast is unchecked.
     */
    private class WebRegisterEventCollector(
        private val viewModel: LoginViewModel
    ) : FlowCollector<EventModel<Any?>> {
        override suspend fun emit(value: EventModel<Any?>) {
            if (value.event == "web_page_register_success") {
                val info = value.data as LoginInfoModel

                viewModel.setUsername(info.username)
                viewModel.setPassword(info.password)
                // login launches its own coroutine, so emit returns without waiting for the login
                // to finish.
                viewModel.login()
            }
        }
    }

    private fun checkLoginPermission(userInfo: UserInfo?): Boolean {
        // True only when the permissions list holds exactly "login"; a null user info, user or
        // list gives false.
        return userInfo?.user?.permissions?.any { it == "login" } ?: false
    }

    // 初始化页面
    fun initPage() {
        val config = MobConfig.configData
        // A missing key or a non-Boolean value falls back to false through the safe cast.
        registerEntrance.value = config["register_entrance"] as? Boolean ?: false

        if (registerEntrance.value) {
            // Early return keeps one subscription alive; a finished or cancelled job lets a new
            // one start.
            if (webRegisterEventJob?.isActive == true) return
            webRegisterEventJob = viewModelScope.launch {
                LoginEventBus.getLoginEvents().collect(WebRegisterEventCollector(this@LoginViewModel))
            }
        } else {
            // Left unchanged when the register entrance is on, so it keeps its earlier value in
            // that case.
            applyEntranceState.value = config["apply_entrance"] as? Boolean ?: false
        }
    }

    fun login() {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            // Failures are mapped by exception type to event names, and any type not listed
            // becomes login_failed.
            loginRepository.login(username.value, password.value, "mobile")
                .onSuccess { userInfo ->
                    performLogin(userInfo)
                }
                .onFailure { throwable ->
                    when (throwable) {
                        is AccountNotExistException -> eventFlow.value = EventModel("account_not_exist")
                        is LoginIncorrectAccountException -> eventFlow.value = EventModel("incorrect_account")
                        is LoginUnavailableAccountException -> eventFlow.value = EventModel("unavailable_account")
                        is LoginWithStoreNoPosException -> eventFlow.value = EventModel("store_without_pos")
                        is LoginOperationTooFrequentException -> eventFlow.value = EventModel("operation_to_frequent")
                        is LoginWrongCountryException -> eventFlow.value = EventModel("wrong_country")
                        else -> eventFlow.value = EventModel("login_failed")
                    }
                }
            // Set after success or failure handling. performLogin waits for its shop requests, so
            // Completed comes after login_success.
            loadState.value = LoadState.Completed
        }
    }

    /**
     * Declared on CoroutineScope so its async calls become children of the login coroutine, which
     * suspends until they are awaited.
     */
    private suspend fun CoroutineScope.performLogin(userInfo: UserInfo?) {
        // 验证登录权限
        if (!checkLoginPermission(userInfo)) {
            eventFlow.value = EventModel("login_permission")
            // Returns before anything is saved, so a user without permission leaves no stored data
            // and no shop requests start.
            return
        }
        // 保存用户数据
        userInfo?.let { user ->
            if(user.token.isNotBlank()) {
                // Validation runs only for a non-blank token; a blank token is still saved with
                // the user.
                TokenManager.validateToken()
            }
            // 保存用户
            userRepository.saveUser(user)
            // A null country is stored as an empty string.
            AppRuntimeConfig.globalVersionCountryCode = user.user.country ?: ""
            TimezoneDateManager.syncTimezone(shopRepository, user.user.shopId)

            // For a non-company account, the PIN-login flag comes from the login response. For a
            // company account it is queried, and nothing is saved if that query fails.
            if (!user.user.isCompanyAccount()) {
                shopRepository.savePinLoginShopInfo(
                    PinLoginShopInfoModel(
                        shopId = user.user.shopId,
                        shopName = user.user.shopName,
                        enable = user.shop_support_pin_code_login.isTrue(),
                    )
                )
            } else {
                shopRepository.getPinLoginSupport(user.user.shopId).onSuccess { pinLoginSupport ->
                    shopRepository.savePinLoginShopInfo(
                        PinLoginShopInfoModel(
                            shopId = user.user.shopId,
                            shopName = user.user.shopName,
                            enable = pinLoginSupport,
                        )
                    )
                }
            }
        }

        // All three requests start together. The shop id falls back to "" when userInfo is null.
        val getShopPaymentSetting = async { fetchShopPaymentSetting(userInfo) }
        val updateShopSettingCache = async {
            shopRepository.updateShopSettingCache(userInfo?.user?.shopId ?: "")
        }
        val updateShopModuleSettingCache = async {
            shopRepository.updateShopOperateSettingCache(userInfo?.user?.shopId ?: "")
        }

        // 等待所有请求完成
        getShopPaymentSetting.await()
        // Awaits wait for completion but ignore the returned values, so a failed Result does not
        // stop login_success.
        updateShopSettingCache.await()
        updateShopModuleSettingCache.await()

        eventFlow.value = EventModel("login_success")
    }

    /**
     * Returns the repository result unchanged; formatter and terminal settings change only on
     * success.
     */
    private suspend fun fetchShopPaymentSetting(userInfo: UserInfo?): Result<ShopPaymentSettingModel> {
        val shopId = userInfo?.user?.shopId ?: ""
        val result = shopRepository.getShopPaymentSetting(shopId)
        result.onSuccess { shopPaymentSetting ->
            shopPaymentSetting.currency_setting?.let {
                // Each separator is the first character of its string, so an empty string passes
                // null.
                MoneyFormatter.configure(
                    currency = it.currency,
                    decimalSeparator = it.decimal_separator.firstOrNull(),
                    groupingSeparator = it.thousand_separator.firstOrNull(),
                    decimalPlaces = it.decimal_places,
                    amountStorageAccuracyExponent = it.amount_storage_accuracy_exponent,
                    tipsEnable = shopPaymentSetting.tips?.enable,
                    tipsRatios = shopPaymentSetting.tips?.ratios?.map { ratio -> ratio.ratio }
                )
            }
            // True when any channel is an enum channel named "pax_store" that is open; a null
            // channel list gives false.
            val payTerminalEnable = shopPaymentSetting.pay_channel_list?.find {
                it.is_enum && it.enum == "pax_store" && it.is_open
            } != null
            userRepository.setPaymentTerminalEntry(payTerminalEnable)
        }
        return result
    }

    /**
     * Used by the web registration collector before it calls login, and by the screen for input.
     */
    fun setPassword(password: String) {
        this.password.value = password
    }

    fun setUsername(username: String) {
        this.username.value = username
    }

    companion object
}
