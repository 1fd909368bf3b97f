/*
 * Holds the Compose state for settling a PAX payment terminal's batch from the phone, and drives
 * both the manual flow and the timed automatic flow. A manual run goes from clickBatchSettlement
 * through refreshTransactionList and its guards to phoneCheckAndBatchSettlement. That step checks
 * for open bar tabs and then either opens a dialog or calls phoneBatchClose. Batch-close results
 * and failures are reported to the backend through updateTransactionSettleForSale, and failures go
 * through addBatchSettlementAboutFailure. The automatic run is a once-a-minute loop in
 * AutoBatchSettlementLauncher that applies the same guards when the clock matches the configured
 * time. serialNumber gates most steps: while it is empty the list is cleared and no query is made,
 * so initPaxInfo has to run first.
 */
package com.fensaren.phone_common.settlement.view_model

import android.app.Activity
import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cache2.AppConfig
import app.cache2.CoroutineJobHolder
import app.cache2.DataCacheUtil
import app.device.local.PaxSiPayManager
import app.log.LogUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.change_schedule.model.DeviceTransaction
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.change_schedule.model.TransactionSettleUpdateModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.model.hasSupportedAuthTransaction
import com.fensaren.data.change_schedule.model.hasUnSupportAuthTransaction
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.pay.pax_si.exception.PaxBatchCloseException
import com.fensaren.data.pay.pax_si.exception.PaxException
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.R
import com.fensaren.phone_common.model.LoadState
import util.BoolUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.google.firebase.crashlytics.FirebaseCrashlytics
import events.AppEventBus
import android.util.Log
import app.format.AppRuntimeConfig
import com.fensaren.project_common.cache.AppCache
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive

/**
 * userRepository and shopRepository are private, but the nested AutoBatchSettlementLauncher reads
 * them through its model reference to fill its log fields.
 */
class SettlementViewModel(
    private val changeScheduleRepository: ChangeScheduleRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val barTabRepository: BarTabRepository,
    private val checkoutRepository: CheckoutRepository,
) : ViewModel() {

    /**
     * jobRef receives the Job of the launched loop, so the loop can be printed in dev logs and
     * handed to CoroutineJobHolder. The loop runs in the model's viewModelScope, so it ends when
     * that scope is cancelled or when activity is destroyed.
     */
    class AutoBatchSettlementLauncher(
        private val jobRef: Ref.ObjectRef<Job?>,
        private val model: SettlementViewModel,
        private val activity: Activity
    ) {
        /**
         * Launches the minute loop and returns at once. The Job is kept in CoroutineJobHolder.job
         * so that the next startAutoBatchSettlement call can cancel it before starting another
         * loop.
         */
        fun run() {

            var currentDate = Date() // 获取当前日期
            val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            // The first pass compares the time taken here, before any delay; later passes use the
            // time read after each wake-up.
            var formattedTime = timeFormat.format(currentDate) // 格式化为 "HH:mm" 格式的字符串
            if (AppRuntimeConfig.isDevBuild) {
                // This runs before the launch below assigns jobRef.element, so the job printed is
                // whatever the ref held on entry.
                Log.d(
                    "AutoBatchSettlement",
                    "Cancel Job = ${jobRef.element}, Current Time: ${formattedTime}!"
                )

                ToastUtils.showLong("AutoBatchSettlementPeriodically Cancel Job！ job = ${jobRef.element}, Current Time: ${formattedTime}!")
            }


            jobRef.element = model.viewModelScope.launch {
                // Counts passes of the loop. Each pass sleeps until the next minute, so 60 passes
                // come to roughly an hour.
                var timeCount = 0
                while (isActive) {
                    // Leaving the loop on a destroyed activity keeps it from passing that activity
                    // to phoneCheckAndBatchSettlement.
                    if (activity.isDestroyed) break
                    if (AppRuntimeConfig.isDevBuild) {
                        Log.d(
                            "AutoBatchSettlement",
                            "Current Time: ${formattedTime}! running job = ${jobRef.element}"
                        )
                        ToastUtils.showLong("AutoBatchSettlementPeriodically！ Current Time is " + formattedTime + " ！running job = " + jobRef.element)
                    }

                    // autoBatchSetting must be non-null here, because startAutoBatchSettlement
                    // only starts this loop after checking it. With no earlier auto run,
                    // settingTime is used as the reference point instead, and it must be set too.
                    var lastAutoSettlementTime =
                        model.autoBatchSetting.value!!.lastAutoSettlementTime
                    if (lastAutoSettlementTime == null) {
                        lastAutoSettlementTime = model.autoBatchSetting.value!!.settingTime!!
                    }
                    val nowTime = Calendar.getInstance()
                    // Checked on the 61st pass and then every 60 passes after that. If more than
                    // 24 hours (86,400,000 ms) have passed since the reference time, the auto
                    // batch is marked failed. For example, a last run 25 hours ago gives a
                    // difference of 90,000,000 ms and sets autoBatchFailed.
                    if (timeCount == 60) {
                        val difference = nowTime.timeInMillis - lastAutoSettlementTime.time
                        if (difference > 24 * 60 * 60 * 1000) {
                            model.autoBatchFailed.value = true
                        }
                        timeCount = 0
                    }
                    timeCount ++

                    if (formattedTime == model.autoBatchSetting.value!!.time) {
                        if (AppRuntimeConfig.isDevBuild) {
                            Log.d(
                                "AutoBatchSettlement",
                                "Start ！ Current Time: ${formattedTime}! job = ${jobRef.element}"
                            )
                            ToastUtils.showLong("AutoBatchSettlementPeriodically Start！ Current Time is " + formattedTime + " ！job = " + jobRef.element)
                        }
                        // Reached when the HH:mm string equals the configured time. Because the
                        // loop wakes once a minute, this normally matches once a day. The list is
                        // refreshed first so the guards below see the current unsettled
                        // transactions and paying count.
                        model.refreshTransactionList()

                        // The guards are checked in this order: no terminal, then transactions
                        // that need the older batch flow, then orders still being paid, then
                        // supported auth transactions. Only when none of them applies is a batch
                        // close started.
                        if (model.serialNumber.value.isBlank()) {
                            ToastUtils.showLong(R.string.phone_please_connect_the_pax)

                            // Each skipped case writes a PAX log with shop name, store code and
                            // device name. Missing user or shop info gives empty strings.
                            var userInfo = model.userRepository.getUserInfoFromLocal()
                            var shopName = userInfo?.user?.shopName ?: ""
                            var shopInfo = model.shopRepository.getShopInfoFromLocal()
                            var shopStoreCode = shopInfo?.store_code ?: ""
                            LogUtils.writeLog(
                                "PAX", mapOf(
                                    "data" to "Phone AutoBatchSettlement No Pax Connect",
                                    "shopName" to shopName,
                                    "shopStoreCode" to shopStoreCode,
                                    "deviceId" to model.deviceName.value,
                                )
                            )
                        } else if (hasUnSupportAuthTransaction(model.unSettledTransactions)) {
                            ToastUtils.showLong(R.string.need_old_version_batch)

                            var userInfo = model.userRepository.getUserInfoFromLocal()
                            var shopName = userInfo?.user?.shopName ?: ""
                            var shopInfo = model.shopRepository.getShopInfoFromLocal()
                            var shopStoreCode = shopInfo?.store_code ?: ""
                            LogUtils.writeLog(
                                "PAX", mapOf(
                                    "data" to "Phone AutoBatchSettlement hax auth transaction",
                                    "shopName" to shopName,
                                    "shopStoreCode" to shopStoreCode,
                                    "deviceId" to model.deviceName.value,
                                )
                            )
                        } else {
                            val payingCount =
                                model.unSettledTransactionList.value?.paying_order_count ?: 0
                            if (payingCount > 0) {
                                ToastUtils.showLong(R.string.payment_terminal_batch_disabled_pending)

                                var userInfo = model.userRepository.getUserInfoFromLocal()
                                var shopName = userInfo?.user?.shopName ?: ""
                                var shopInfo = model.shopRepository.getShopInfoFromLocal()
                                var shopStoreCode = shopInfo?.store_code ?: ""
                                LogUtils.writeLog(
                                    "PAX", mapOf(
                                        "data" to "Phone AutoBatchSettlement has pending transaction",
                                        "shopName" to shopName,
                                        "shopStoreCode" to shopStoreCode,
                                        "deviceId" to model.deviceName.value,
                                    )
                                )

                            } else {
                                // Supported auth transactions only produce a toast here; no batch
                                // close is started for them.
                                if (hasSupportedAuthTransaction(model.unSettledTransactions)) {
                                    ToastUtils.showLong("autoBatchSettlementPeriodically")
                                } else {
                                    // phoneCheckAndBatchSettlement launches its own coroutine, so
                                    // this loop does not wait for the close and goes straight on
                                    // to record the run time.
                                    model.phoneCheckAndBatchSettlement(activity, true)
                                }
                            }
                        }
                        // The run time is recorded on every matching pass, whether a close was
                        // started or a guard skipped it. It is saved to AppCache and
                        // DataCacheUtil, so the 24-hour check above measures from it.
                        model.autoBatchSetting.value!!.lastAutoSettlementTime = nowTime.time
                        AppCache.saveModel(
                            Utils.getApp(), "AutoBatchSettlementSettingForSale", model.autoBatchSetting.value!!
                        )
                        DataCacheUtil.autoBatchSettlementSetting = model.autoBatchSetting.value
                    }
                    // Waits until just past the start of the next minute
                    delay(60000 - System.currentTimeMillis() % 60000 + 500)
                    // The delay above lands 500 ms past the minute boundary. Woken at
                    // 12:00:42.300, it waits 17,700 + 500 = 18,200 ms, so the time read here is
                    // already 12:01.
                    currentDate = Date()
                    formattedTime =
                        timeFormat.format(currentDate)
                }
            }
            CoroutineJobHolder.job = jobRef.element
        }
    }

    /**
     * Holds the shift window from getShiftSettlementDetail. Until it loads, queries use 0 for both
     * start and end time.
     */
    private var shiftSettlementModel: ShiftSettlementModel? = null
    var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val serialNumber = mutableStateOf("")
    val deviceName = mutableStateOf("")
    /**
     * Created on first use and shared by every terminal call in this ViewModel.
     */
    val paxRepository: PaxSiPayManager by lazy { PaxSiPayManager() }
    /**
     * Mirrors the items of the last successful query. The full model below is also kept for its
     * paying_order_count and deviceItems.
     */
    val unSettledTransactions = mutableStateListOf<UnSettledTransactionModel>()
    var unSettledTransactionList = mutableStateOf<UnSettledTransactionListModel?>(null)

    // 对话框
    val emptyDialogVisible = mutableStateOf(false)
    /**
     * Number of this terminal's unsettled transactions without tips, set by
     * showConfirmSettlementDialog.
     */
    val confirmCount = mutableStateOf(0)
    val confirmDialogVisible = mutableStateOf(false)
    val pendingDialogVisible = mutableStateOf(false)

    val retryState = mutableStateOf(Pair(mutableStateOf(false), mutableStateOf(0)))
    val processingFlag = mutableStateOf(false)
    //loading
    val settlementRunning = mutableStateOf(false)
    //the text shown to the user about the settlement
    val statusMessage = mutableStateOf("")
    //the auto settlement setting data
    val autoBatchSetting = mutableStateOf<AutoBatchSettlementSettingModel?>(null)
    //mark whether the auto batch settlement is failed
    var autoBatchFailed = mutableStateOf(false)
    //device data for unsettled transactions
    val deviceTransaction = mutableStateOf<DeviceTransaction?>(null)

    fun stopSettlement() {
        settlementRunning.value = false
    }

    /**
     * The setting has to be loaded before startAutoBatchSettlement, which returns early on null.
     * initPaxInfo runs first so the loop's serial-number guard sees the connected terminal. The
     * setting is also cached in DataCacheUtil.
     */
    fun initAutoBatchSettlement(activity: Activity) {
        viewModelScope.launch {
            initPaxInfo(AppConfig.sessionId, AppConfig.appId)
            autoBatchSetting.value = shopRepository.getAutoBatchSettlementSetting()
            startAutoBatchSettlement(activity)
            DataCacheUtil.autoBatchSettlementSetting = autoBatchSetting.value
        }
    }

    /**
     * loadShiftSettlementDetail launches its own coroutine, so event collection starts without
     * waiting for it. This coroutine then stays in collect for as long as the event flow runs,
     * refreshing the list on each event.
     */
    fun initPage() {
        viewModelScope.launch {
            loadState.value = LoadState.Loading
            initPaxInfo(AppConfig.sessionId, AppConfig.appId)
            loadShiftSettlementDetail()
            AppEventBus.events.collect {
                refreshTransactionList()
            }
        }
    }

    suspend fun initPaxInfo(ip: String, port: String) {
        // The connection is initialised on every call, even when the device info below is skipped.
        paxRepository.initConnection(ip, port)
        // the device info is only queried while no serial number is known
        if (serialNumber.value.isNotBlank())
            return
        val application: Application = Utils.getApp()
        paxRepository.initRequest(
            application
        ).getOrNull()?.let {
            // On success the terminal name comes from the device first. It is then replaced by the
            // matching terminal_name from the shop's payments_hub terminal list, when one exists.
            // A failed request leaves serial and name unchanged.
            serialNumber.value = it.sn
            deviceName.value = it.name
            setPadLinkPaxDeviceName(it.sn)
        }
    }

    /**
     * Closes the terminal batch and reports the result. Manual runs turn the loading flag on here;
     * auto runs do not. message only feeds the PAX log written at the end.
     */
    suspend fun phoneBatchClose(activity: Activity, isAuto: Boolean = false) {
        var message = ""
        if (!isAuto) startSettlement()
        val originResult = paxRepository.batchClose(activity)
        // A successful close reports the batch's credit total as amount (0 when absent) and the
        // full response as JSON. statusMessage then shows whether the backend update succeeded.
        if (originResult.isSuccess) {
            originResult.getOrThrow().let {
                val batchType = if (isAuto) {
                    "auto"
                } else {
                    "manual"
                }

                // 构造 TransactionSettleUpdateModel 对象
                val transactionSettle = TransactionSettleUpdateModel(
                    batchType = batchType,
                    deviceId = serialNumber.value, // Device serial number
                    deviceName = deviceName.value, // Device name
                    amount = it.totalAmount?.creditAmount?.toLong() ?: 0L, // Total credit amount of the batch
                    posApp = "pax_store", // POS app type
                    tmsType = "payments_hub", // TMS type
                    payResponseStr = GsonUtils.toJson(it), // Serialized batch close response
                    transactionStatus = "success", // Status of the transaction
                    reason = "", // Reason, if any

                    transactionAmount = deviceTransaction.value?.transactionAmount ?: 0L
                )

                // 调用 updateTransactionSettleForSale 接口，传入构造的 transactionSettle
                val updateResult = changeScheduleRepository.updateTransactionSettleForSale(
                    shopId = getCompanyId(),
                    transactionSettleUpdateModelList = listOf(transactionSettle)
                )

                // 处理 updateTransactionSettleForSale 的结果
                if (updateResult.isSuccess) {
                    setSuccessMessage()
                    message = "BatchClose Success!"
                }
                updateResult.exceptionOrNull()?.let {
                    setFailureMessage()
                    message =
                        "BatchClose success but update result failed, e：$it, code：${it.cause}，msg：${it.message}"
                }
            }
        }
        // Code 100023 with msg NOT FOUND is reported as a successful batch with amount 0 and no
        // response string. Any other error goes to Crashlytics and is reported as abnormal with
        // reason type 6.
        originResult.exceptionOrNull()?.let { e ->
            if (e is PaxBatchCloseException && e.code == "100023" && e.msg == "NOT FOUND") {
                val batchType = if (isAuto) {
                    "auto"
                } else {
                    "manual"
                }

                // 构造 TransactionSettleUpdateModel 对象
                val transactionSettle = TransactionSettleUpdateModel(
                    batchType = batchType,
                    deviceName = deviceName.value, // Device name
                    deviceId = serialNumber.value,
                    amount = 0L,
                    posApp = "pax_store",
                    tmsType = "payments_hub",
                    transactionStatus = "success", // Status of the transaction
                    reason = "", // Reason, if any
                    transactionAmount = deviceTransaction.value?.transactionAmount ?: 0L
                )

                // 调用 updateTransactionSettleForSale 接口，传入构造的 transactionSettle
                val updateResult = changeScheduleRepository.updateTransactionSettleForSale(
                    shopId = getCompanyId(),
                    transactionSettleUpdateModelList = listOf(transactionSettle)
                )

                // 处理 updateTransactionSettleForSale 的结果
                if (updateResult.isSuccess) {
                    setSuccessMessage()
                    message =
                        "PaxBatchCloseException - Not Found Exception, updateTransactionSettle success, e：$e, code：${e.code}，msg：${e.msg}"
                }
                updateResult.exceptionOrNull()?.let {
                    setFailureMessage()
                    message =
                        "PaxBatchCloseException -Not Found Exception, updateTransactionSettle fail, e：$it, code：${it.cause}，msg：${it.message}"
                }
            } else {
                FirebaseCrashlytics.getInstance().recordException(e)
                if (e is PaxException) {
                    message =
                        "BatchClose failed, e：$e, code：${e.code}，msg：${e.msg}"
                } else {
                    message =
                        "BatchClose failed, e：$e, code：${e.cause}，msg：${e.message}"
                }
                // Type 6 has no mapped text in getReasonMessage. The reason therefore becomes the
                // PaxException msg, or the default force-batch title when e is not a PaxException
                // or has no msg.
                addBatchSettlementAboutFailure(isAuto, 6, (e as? PaxException)?.msg)
            }
        }
        // Runs on every path, so the list and the loading flag are reset however the close ended.
        // deviceId in the log carries the device name, not the serial.
        refreshTransactionList()
        stopSettlement()
        LogUtils.writeLog(
            "PAX",
            mapOf(
                "data" to message,
                "shopName" to (userRepository.getUserInfoFromLocal()?.user?.shopName ?: ""),
                "shopStoreCode" to (shopRepository.getShopInfoFromLocal()?.store_code ?: ""),
                "deviceId" to deviceName.value
            )
        )
    }

    /**
     * Launches and returns at once. Manual runs end by showing the confirm dialog rather than
     * closing; auto runs go straight to phoneBatchClose.
     */
    fun phoneCheckAndBatchSettlement(activity: Activity, isAuto: Boolean = false) {
        viewModelScope.launch {
            startSettlement()
            val companyId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
            //init pax connection
            paxRepository.initConnection(AppConfig.sessionId, AppConfig.appId)
            //Settle with a maximum of three retries for auto settlement and one for manual settlement
            val maxRetries = if (isAuto) 3 else 1
            // A successful bar tab check returns from the coroutine, so the loop only repeats
            // after failures, each followed by a 1 s wait. Auto runs give up after 3 attempts
            // (about 3 s of waiting), manual runs after 1, and both then report reason type 3.
            for (currentIteration in 1..maxRetries) {
                barTabRepository.checkDeviceHasUnCaptureBarTabTransaction(
                    companyId,
                    serialNumber.value
                ).onSuccess {
                    // The loading flag is cleared before the auto close, and phoneBatchClose with
                    // isAuto true does not set it again.
                    stopSettlement()
                    if (it) {
                        if (!isAuto) {
                            //there are bar tab orders not closed yet
                            pendingDialogVisible.value = true
                        } else {
                            //record the auto settlement failure caused by unclosed bar tab orders
                            addBatchSettlementAboutFailure(true, 2)
                        }
                        return@launch
                    }
                    //Manual settlement requires a confirmation dialog
                    if (isAuto) {
                        phoneBatchClose(activity, true)
                    } else {
                        showConfirmSettlementDialog()
                    }
                    return@launch
                }.onFailure {
                    delay(1000)
                } // 等待1秒钟
                if (currentIteration == maxRetries) {
                    //show settlement fail toast to user
                    stopSettlement()
                    addBatchSettlementAboutFailure(isAuto, 3)
                    ToastUtils.showLong(R.string.common_fail)
                    refreshTransactionList()
                    return@launch
                }
            }
        }
    }

    /**
     * On success this replaces unSettledTransactions wholesale and picks the deviceItems entry
     * whose deviceId equals the current serial, or null if none matches. On failure all state is
     * left as it was. The result is returned so callers can set their own load state.
     */
    suspend fun queryUnSettledTransactionList(
        shopId: String,
        startTime: Long,
        endTime: Long,
        deviceId: String?
    ): Result<UnSettledTransactionListModel> {
        val result = changeScheduleRepository.queryUnSettledTransactionList(
            shopId,
            startTime,
            endTime,
            deviceId,
            true
        )
        if (result.isSuccess) {
            unSettledTransactionList.value = result.getOrNull()
            unSettledTransactions.clear()
            unSettledTransactionList.value?.items?.let {
                unSettledTransactions.addAll(it)
            }
            deviceTransaction.value =
                unSettledTransactionList.value?.deviceItems?.find { it.deviceId == serialNumber.value }
        }
        result.exceptionOrNull()?.let {

        }
        return result
    }

    /**
     * With no terminal, this clears the list and shows Empty without querying. The query result is
     * not checked here, so a failed query keeps the previous list.
     */
    suspend fun refreshTransactionList() {
        val companyId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
        if (serialNumber.value.isEmpty()) { // 没有连接POS机器
            stopSettlement()
            unSettledTransactions.clear()
            loadState.value = LoadState.Empty
            return
        }

        queryUnSettledTransactionList(
            companyId,
            startTime = shiftSettlementModel?.times?.start_time ?: 0,
            endTime = shiftSettlementModel?.times?.end_time ?: 0,
            deviceId = serialNumber.value
        )
    }

    /**
     * Lets non-suspending callers trigger the same refresh inside viewModelScope.
     */
    fun refreshTransactionListAsync() {
        viewModelScope.launch {
            refreshTransactionList()
        }
    }

    /**
     * Looks up the shop's payments_hub terminals by terminal id. No list, no match or no name
     * leaves deviceName unchanged.
     */
    suspend fun setPadLinkPaxDeviceName(sn: String) {
        shopRepository.getThirdPartyTerminalList(getCompanyId(), "payments_hub")
            ?.find {
                it.terminal_id == sn
            }?.terminal_name?.let {
                deviceName.value = it
            }
    }

    fun showConfirmSettlementDialog() {
        viewModelScope.launch {
            // 确认是否有订单且未真正结算完成
            paxRepository.initConnection(AppConfig.sessionId, AppConfig.appId)
            // Only this terminal's transactions with tips == null count. For example, of 5 items
            // with 3 from this terminal and 1 of those tipped, confirmCount becomes 2. With none,
            // the empty dialog is shown instead.
            val unsettledList =
                unSettledTransactions.filter { it.device_id == serialNumber.value && it.tips == null }
            if (unsettledList.isNotEmpty()) {
                confirmCount.value = unsettledList.size
                confirmDialogVisible.value = true
            } else {
                // 没有未结算的订单，无法关账
                emptyDialogVisible.value = true
            }
        }
    }

    fun startSettlement() {
        settlementRunning.value = true
    }

    fun setFailureMessage() {
        statusMessage.value = StringUtils.getString(R.string.common_fail)
    }

    fun setSuccessMessage() {
        statusMessage.value = StringUtils.getString(R.string.common_success)
    }

    /**
     * autoBatchFailed is set before the report is sent, so the flag does not depend on the backend
     * call. The report carries status abnormal and amount 0.
     */
    fun addBatchSettlementAboutFailure(
        isAuto: Boolean,
        reasonType: Int,
        detailMessage: String? = null
    ) {
        if (isAuto) autoBatchFailed.value = true
        viewModelScope.launch {
            val companyId = getCompanyId()
            // reason uses the mapped text first, then detailMessage, then the force-batch title.
            // Type 2 gives the bar tab text, type 6 with msg "X" gives "X", and type 6 without a
            // msg gives the title.
            val originResult = changeScheduleRepository.updateTransactionSettleForSale(
                shopId = companyId,
                transactionSettleUpdateModelList = listOf(
                    TransactionSettleUpdateModel(
                        batchType = if (isAuto) {
                            "auto"
                        } else {
                            "manual"
                        }, // 批量类型，例如自动或手动
                        transactionAmount = deviceTransaction.value?.transactionAmount
                            ?: 0L,
                        deviceId = serialNumber.value, // 设备的序列号
                        deviceName = deviceName.value, // 设备名称
                        amount = 0,
                        posApp = "pax_store", // 使用的POS应用类型
                        tmsType = "payments_hub", // TMS应用类型
                        transactionStatus = "abnormal", // 交易状态，例如成功、失败等
                        reason = getReasonMessage(reasonType)
                            ?: detailMessage
                            ?: StringUtils.getString(R.string.settlement_force_batch_title)
                    )
                )
            )
            // Success and failure take the same steps: refresh the list and clear the loading
            // flag.
            if (originResult.isSuccess) {
                refreshTransactionList()
                stopSettlement()
            }
            originResult.exceptionOrNull()?.let {
                refreshTransactionList()
                stopSettlement()
            }
        }
    }

    // starts the auto settlement when the setting enables it
    fun startAutoBatchSettlement(activity: Activity) {
        // Without a loaded setting this returns before cancelling anything, so a loop that is
        // already running keeps going.
        if (autoBatchSetting.value == null) return
        var job = CoroutineJobHolder.job
        // The job held in CoroutineJobHolder is cancelled even when the setting is disabled, so
        // turning the setting off stops the loop. Only an enabled setting starts a new loop, with
        // a fresh empty Ref.
        job?.cancel()
        autoBatchSetting.value!!.let {
            if (BoolUtils.isTrue(it.enable)) { // 如果开启了自动批量结算
                AutoBatchSettlementLauncher(Ref.ObjectRef(), this, activity).run()
            }
        }
    }

    /**
     * refreshTransactionList is awaited, so the guards read fresh data. The guards follow the auto
     * loop's order, except that an empty list ends with the no-transaction toast. A missing
     * terminal also leads there, because the refresh clears the list.
     */
    fun clickBatchSettlement(activity: Activity) {
        viewModelScope.launch {
            // 点击之后需要重置Loading状态信息
            startSettlement()
            refreshTransactionList()
            if (unSettledTransactions.isNotEmpty()) {
                if (hasUnSupportAuthTransaction(unSettledTransactions)) {
                    // 需要用户旧版本batch关账，我们无法处理
                    stopSettlement()
                    statusMessage.value =
                        StringUtils.getString(R.string.need_old_version_batch)
                } else if ((unSettledTransactionList.value?.paying_order_count ?: 0) > 0) { // 有支付中的orders
                    stopSettlement()
                    statusMessage.value =
                        StringUtils.getString(R.string.payment_terminal_batch_disabled_pending)
                } else if (hasSupportedAuthTransaction(unSettledTransactions)) {
                    stopSettlement()
                    ToastUtils.showLong("clickBatchSettlement")
                } else {
                    //phone category settlement
                    phoneCheckAndBatchSettlement(activity)
                }
            } else {
                stopSettlement()
                ToastUtils.showLong(R.string.settlement_no_transaction)
            }
        }
    }

    /**
     * Returns an empty string when no user is stored locally.
     */
    private suspend fun getCompanyId(): String {
        return userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
    }

    /**
     * Code 0 and any code not listed give null, so the caller falls back to its own text.
     */
    private fun getReasonMessage(reasonType: Int): String? {
        return when (reasonType) {
            0 -> null
            //device not properly connected
            1 -> StringUtils.getString(R.string.settlement_pax_device_not_connected)
            //bar tab order not closed
            2 -> StringUtils.getString(R.string.settlement_bar_tab_order_not_closed)
            //error when query transaction
            3 -> StringUtils.getString(R.string.settlement_fail_to_query_pre_authorized_orders)
            //order capture exception
            4 -> StringUtils.getString(R.string.settlement_fail_to_order_capture_exception)
            //no transaction to settle
            5 -> StringUtils.getString(R.string.settlement_no_transaction)
            else -> null
        }
    }

    // 获取班结明细信息
    fun loadShiftSettlementDetail() {
        // Works like refreshTransactionList but loads the shift window first and sets loadState.
        // It becomes Completed when both calls succeed, Error when either fails, and Empty when
        // there is no terminal.
        viewModelScope.launch {
            val companyId = userRepository.getUserInfoFromLocal()?.user?.shopId ?: ""
            if (serialNumber.value.isEmpty()) { // 没有连接POS机器
                stopSettlement()
                unSettledTransactions.clear()
                loadState.value = LoadState.Empty
                return@launch
            }

            val originResult = changeScheduleRepository.getShiftSettlementDetail(
                companyId
            )
            if (originResult.isSuccess) {
                shiftSettlementModel = originResult.getOrNull()

                queryUnSettledTransactionList(
                    companyId,
                    startTime = shiftSettlementModel?.times?.start_time ?: 0,
                    endTime = shiftSettlementModel?.times?.end_time ?: 0,
                    deviceId = serialNumber.value
                ).onSuccess {
                    loadState.value = LoadState.Completed
                }.onFailure {
                    loadState.value = LoadState.Error
                }
            }
            originResult.exceptionOrNull()?.let {
                loadState.value = LoadState.Error
            }
        }
    }
}
