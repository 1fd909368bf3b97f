/*
 * Keeps the main screen's state: it loads the logged-in user and shop settings from local caches
 * and repositories into Compose state and the UserSessionHolder flags, then keeps them current
 * through listeners. Collectors run on viewModelScope for its whole life: token invalidation
 * triggers logout, refresh events reload the call-service entry, and each foreground state
 * reconnects printers. initData must run before getCallServiceEntryConfig and versionUpgradeCheck
 * are useful, since both read the shopId from `user`. The upgrade popup is gated by a per-rule
 * frequency limit, stored in AppCache as a comma-separated list of manual-close timestamps.
 */
package com.fensaren.phone_app.main.view_model

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import account.logoutAndNavigate
import app.events.RefreshEventBus
import app.format.AppRuntimeConfig
import app.format.TimezoneDateManager
import app.printer.autoprint.AutoPrinterHelper
import appstate.AppStateHolder
import timezone.syncTimezone
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.manage.repository.CallServiceRepository
import com.fensaren.data.manage.repository.MessageCenterRepository
import com.fensaren.data.printer.model.UploadPrinterModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.data.shop.model.FeatureSettingModel
import com.fensaren.data.shop.model.PinLoginShopInfoModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.permissionTips
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_app.R
import com.fensaren.project_common.AppState
import com.fensaren.project_common.cache.AppCache
import com.fensaren.project_common.model.FrequencyLimit
import com.fensaren.project_common.model.UpgradePopupModel
import com.fensaren.project_common.net.TokenManager
import com.google.firebase.messaging.FirebaseMessaging
import device.PrinterDeviceManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import printer2.PrinterHelper
import session.UserSessionHolder

class MainViewModel(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
    private val callServiceRepository: CallServiceRepository,
    private val messageCenterRepository: MessageCenterRepository
) : ViewModel() {

    val orderFlow: MutableStateFlow<String> = MutableStateFlow("order")
    val shopNameState = mutableStateOf("")
    val nicknameState = mutableStateOf("")
    /**
     * Null until initData loads it from local user info; while null, every
     * `user?.shopId.orEmpty()` in this class yields an empty shop id.
     */
    var user: User? = null
    private var shopSetting: ShopSettingModel? = null
    var featureSetting: FeatureSettingModel? = null
    var attendanceSetting: AttendanceSettingModel? = null

    /**
     * Holds the loop started by startUploadPrinterSettingPeriodically; it is cancelled when that
     * loop restarts and on token-invalid logout.
     */
    private var printerUploadJob: Job? = null
    /** Compose state: the bottom view shows the Reports tab once initData has set it. */
    var reportEnabled: Boolean by mutableStateOf(false)
    /**
     * A plain field, not Compose state, so changing it does not recompose the UI the way
     * reportEnabled does.
     */
    var printerEnabled: Boolean = false


    var callServiceEnabledState = mutableStateOf(false)


    /**
     * Set at the end of initData's coroutine from userRepository.getPaymentTerminalEntry().
     */
    var syncState = mutableStateOf(false)

    var shopDialogState = mutableStateOf(false)
    fun dismissShopDialog() {
        shopDialogState.value = false
    }

    fun showShopDialog() {
        shopDialogState.value = true
    }

    var printerDialogState = mutableStateOf(false)
    fun dismissPrinterDialog() {
        printerDialogState.value = false
    }

    fun showPrinterDialog() {
        printerDialogState.value = true
    }

    val tipsEnabledState = mutableStateOf(false)
    val pinLoginEnabledState = mutableStateOf(false)


    /***
     * version upgrade
     */
    private val upgradeVisibleState = mutableStateOf(false)
    /**
     * Last result of checkUpgradePopup; setRuleRemindManualClosed reads its rule to record a
     * close.
     */
    var upgradePopupModel: UpgradePopupModel? = null

    init {
        // Started at construction, so a token-invalid event is handled even before initData has
        // run.
        initAppListener()
    }

    fun initAppListener() {
        viewModelScope.launch {
            TokenManager.tokenState.collect { event ->
                if (event.event == "token_invalid") {
                    // With PIN login enabled, a token-invalid event is ignored here and the
                    // session stays.
                    if (!UserSessionHolder.getPinLoginEnabled().value) {  //TODO  退出登录
                        // The periodic upload is stopped before logout so it does not keep running
                        // for the logged-out shop.
                        printerUploadJob?.cancel()
                        printerUploadJob = null
                        logoutAndNavigate(
                            userRepository, shopRepository,
                            StringUtils.getString(R.string.account_logout)
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns as soon as the inner coroutine is launched, so callers cannot wait on the settings
     * being loaded; collectMainEvent starts at once.
     */
    suspend fun initData() {
        orderFlow.value = "order"
        viewModelScope.launch {
            // `user` must be assigned first: every later step takes the shop id from it.
            val userInfo = userRepository.getUserInfoFromLocal()
            user = userInfo?.user
            UserSessionHolder.getUser().value = user
            shopNameState.value = user?.shopName.orEmpty()
            nicknameState.value = user?.nickname.orEmpty()
            // The device's push token: FireMessageService.onNewToken skips one issued while no user was logged in.
            FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                viewModelScope.launch { messageCenterRepository.setToken(token, user?.userId.orEmpty()) }
            }
            // Assigned here but not read elsewhere in this class.
            shopSetting = shopRepository.getShopSettingCache()

            val pinLoginShopInfo = shopRepository.getPinLoginShopInfo()
            // Falls back to false when no PIN login info is stored; the result is then saved back
            // with the current shop id and name.
            pinLoginEnabledState.value = pinLoginShopInfo?.enable ?: false
            UserSessionHolder.getPinLoginEnabled().value = pinLoginEnabledState.value
            shopRepository.savePinLoginShopInfo(
                PinLoginShopInfoModel(
                    user?.shopId.toString(),
                    shopNameState.value,
                    pinLoginEnabledState.value
                )
            )

            AppRuntimeConfig.globalVersionCountryCode = user?.country.orEmpty()
            TimezoneDateManager.syncTimezone(
                shopRepository, user?.shopId.orEmpty()
            )

            // The cached operate settings are applied first, so the flags have values even when
            // the server update below returns null.
            shopRepository.getShopOperateSettingCache()?.let {
                featureSetting = it.feature_setting
                reportEnabled = featureSetting?.report ?: false
                printerEnabled = featureSetting?.printer ?: false
                // True only when the status string equals "activated" exactly; any other value
                // clears the flag.
                UserSessionHolder.getShiftFeatureActivated().value = it.shift_feature_status == "activated"
            }
            // reportEnabled, printerEnabled and the shift flag also take the server value.
            shopRepository.updateShopOperateSettingCache(user?.shopId.orEmpty())?.let {
                featureSetting = it.feature_setting
                reportEnabled = featureSetting?.report ?: false
                printerEnabled = featureSetting?.printer ?: false
                UserSessionHolder.getShiftFeatureActivated().value = it.shift_feature_status == "activated"
            }
            // The local attendance setting is used unless the server call returns a non-null
            // replacement.
            attendanceSetting = shopRepository.getAttendanceSettingFromLocal()
            shopRepository.getAttendanceSetting(user?.shopId.orEmpty())?.let {
                attendanceSetting = it
            }
            val paymentConfig = shopRepository.getPaymentConfiguration(user?.shopId.orEmpty())
            paymentConfig.onSuccess {
                // Tips show only when the payment config enables them and the user has the tips
                // permission; a failed call leaves the previous value.
                tipsEnabledState.value =
                    it?.tips?.enable == true && user.permissionTips()
            }
            // getCallServiceEntryConfig and versionUpgradeCheck each launch their own coroutine,
            // so neither is awaited before syncState is set.
            getCallServiceEntryConfig()
            versionUpgradeCheck()
            syncState.value = userRepository.getPaymentTerminalEntry()
        }
        collectMainEvent()
    }


    /**
     * Reads the shop id from local user info instead of `user`, so it works even if initData has
     * not finished.
     */
    private suspend fun autoConnectPrinter() {
        // 连接蓝牙设备
        val userInfo = userRepository.getUserInfoFromLocal()
        val shopId = userInfo?.user?.shopId.orEmpty()
        val printers = printerRepository.getPrinterList(shopId)
        PrinterHelper.autoConnectPrinter(printers) { }
    }


    fun collectCurrentAppState(context: Context) {
        viewModelScope.launch {
            AppStateHolder.flow().collect { state ->
                when (state) {
                    AppState.Foreground -> {
                        // Runs on every Foreground emission, so printers are reconnected each time
                        // the app returns to the front.
                        autoConnectPrinter()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    fun collectMainEvent() {
        viewModelScope.launch {
            RefreshEventBus.refreshEvents.collect { event ->
                event?.let {
                    // Only this event name is handled; the reload runs in its own coroutine so the
                    // collector keeps receiving events.
                    if (it.event == "refresh_call_waiter_entry") {
                        viewModelScope.launch {
                            getCallServiceEntryConfig()
                        }
                    }
                }
            }
        }


    }

    /**
     * Uses `user` as it is when launched; on failure callServiceEnabledState keeps its last value.
     */
    private fun getCallServiceEntryConfig() {
        viewModelScope.launch {
            val callServiceEntryResult =
                callServiceRepository.getCallServiceEntryConfig(user?.shopId.orEmpty())
            callServiceEntryResult.onSuccess {
                callServiceEnabledState.value = it
            }
        }

    }

    //定时上传打印机的配置信息
    fun startUploadPrinterSettingPeriodically() {
        viewModelScope.launch {
            // The previous loop is cancelled before a new one starts, so repeated calls leave only
            // one upload loop.
            printerUploadJob?.cancel()
            printerUploadJob = viewModelScope.launch {
                while (isActive) {
                    // uploadPrinterSetting launches its own coroutine and returns at once, so the
                    // 30-minute delay (30 × 60 × 1000 = 1,800,000 ms) counts from each launch, not
                    // from each upload's end.
                    uploadPrinterSetting()
                    delay(30 * 60 * 1000L)
                }
            }
        }
    }

    fun uploadPrinterSetting() {
        viewModelScope.launch {
            val shopId = userRepository.getUserInfoFromLocal()?.user?.shopId.orEmpty()
            val printers = printerRepository.getPrinterList(shopId)
            val shopSettingCache = shopRepository.getShopSettingCache()

            // Each saved printer becomes one upload entry; its full config is serialized to JSON,
            // and the status is "available" only when isUniversalPrinter is true for its serial
            // number and brand.
            val uploadPrinterModels = printers.map { printer ->
                UploadPrinterModel(
                    name = printer.printer_type,
                    setting_config = GsonUtils.toJson(printer),
                    connection_display_name = printer.name,
                    connection_serial_number = printer.sn,
                    status = if (PrinterDeviceManager.isUniversalPrinter(printer.sn, printer.printer_brand)) "available"
                    else "disconnected"
                )
            }

            // The service method is empty when no shop setting is cached; it selects which
            // auto-print setting gets serialized.
            val serviceMethod = shopSettingCache?.setting?.service_method.orEmpty()
            val localPrinterSetting = GsonUtils.toJson(
                AutoPrinterHelper.getAutoPrintSetting(
                    shopId, serviceMethod
                )
            )
            printerRepository.uploadLocalPrinterSetting(
                shopId, uploadPrinterModels, localPrinterSetting, "mobile"
            )
        }
    }

    //version  upgrade
    fun isUpgradeVisible(): Boolean {
        return upgradeVisibleState.value
    }

    fun setUpgradeVisible(visible: Boolean) {
        upgradeVisibleState.value = visible
    }


    private fun versionUpgradeCheck() {
        viewModelScope.launch {
            // Waits one second before asking the server whether an upgrade popup applies.
            delay(1000)
            val shopId = user?.shopId.orEmpty()
            val distributorId = shopRepository.getShopInfoFromLocal()?.distributorId.orEmpty()

            upgradePopupModel = shopRepository.checkUpgradePopup(
                deviceType = "mobile",
                shopId = shopId,
                orgId = distributorId
            )

            val ruleId = upgradePopupModel?.rule?.id.orEmpty()
            val rule = upgradePopupModel?.rule
            // Only closable rules are frequency-limited; a non-closable rule shows whenever it is
            // hit.
            val isFrequencyLimitReached =
                if (rule?.canClose == true) {
                    checkFrequencyLimit(ruleId, rule.frequencyLimit)
                } else false

            // Parsed as `(isHit ?: false) && !isFrequencyLimitReached`: with isHit true and the
            // limit reached, the popup stays hidden.
            upgradeVisibleState.value = upgradePopupModel?.isHit ?: false && !isFrequencyLimitReached
        }
    }


    private suspend fun checkFrequencyLimit(
        ruleId: String,
        frequencyLimit: FrequencyLimit?
    ): Boolean {
        // A missing limit or missing maxCount means the limit is never reached.
        val maxCount = frequencyLimit?.maxCount ?: return false
        // timeWindow is in seconds; for example, 86400 becomes 86,400,000 ms.
        val timeWindowMs = (frequencyLimit.timeWindow ?: 0L) * 1000

        // A non-positive count or window disables the limit.
        if (maxCount <= 0 || timeWindowMs <= 0) return false

        val recordKey = "version_upgrade_frequency_$ruleId"

        // 获取历史记录
        val recordsList = getShowTimestamps(recordKey)
        val currentTime = System.currentTimeMillis()

        // 过滤出时间窗口内的记录
        val validRecords = recordsList.filter { timestamp ->
            (currentTime - timestamp) < timeWindowMs
        }
        // Example: maxCount 3, a one-day window and closes 2 h, 5 h and 30 h ago give 2 valid
        // records; 2 < 3, so the popup may show.
        return validRecords.size >= maxCount
    }

    /**
     * Records a timestamp only for closable rules; these close times are what checkFrequencyLimit
     * counts against maxCount.
     */
    fun setRuleRemindManualClosed() {
        viewModelScope.launch {
            if (upgradePopupModel?.rule?.canClose == true) {
                val ruleId = upgradePopupModel?.rule?.id.orEmpty()
                recordUpgradeShow(ruleId)
            }
        }
    }

    private suspend fun recordUpgradeShow(ruleId: String) {
        val recordKey = "version_upgrade_frequency_$ruleId"
        val currentTime = System.currentTimeMillis()
        // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms; older records are dropped before the new
        // one is added.
        val maxRecordTime = 30 * 24 * 60 * 60 * 1000L  // 30天

        // 获取当前记录列表
        val currentList = getShowTimestamps(recordKey).toMutableList()
        // 过滤出当前时间前30天的记录
        currentList.removeAll {
            (currentTime - it) >= maxRecordTime
        }

        // 添加当前时间戳
        currentList.add(currentTime)

        // 如果记录超过100条，只保留最新的100条
        val limitedList = if (currentList.size > 100) {
            // Timestamps are appended in time order, so takeLast keeps the newest 100.
            currentList.takeLast(100)
        } else {
            currentList
        }

        // 保存到缓存
        val listString = limitedList.joinToString(",")
        // Written as a comma-joined string under the per-rule key that getShowTimestamps reads
        // back.
        AppCache.saveString(Utils.getApp(), recordKey, listString)
    }

    private suspend fun getShowTimestamps(recordKey: String): List<Long> {
        val listString = AppCache.getString(Utils.getApp(), recordKey, "")
        return if (listString.isNotEmpty()) {
            // Entries that do not parse as Long are dropped rather than failing the read.
            listString.split(",")
                .mapNotNull { it.toLongOrNull() } // 将字符串转换为Long类型
        } else {
            emptyList() // 如果为空，返回一个空列表
        }
    }
}
