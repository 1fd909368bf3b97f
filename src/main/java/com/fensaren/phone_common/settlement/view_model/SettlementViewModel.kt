package com.fensaren.phone_common.settlement.view_model

import android.app.Activity
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cache2.CoroutineJobHolder
import app.cache2.DataCacheUtil
import app.format.AppRuntimeConfig
import app.log.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.change_schedule.model.hasSupportedAuthTransaction
import com.fensaren.data.change_schedule.model.hasUnSupportAuthTransaction
import com.fensaren.phone_common.R
import com.fensaren.project_common.cache.AppCache
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SettlementViewModel : ViewModel() {

    class AutoBatchSettlementLauncher(
        private val jobRef: Ref.ObjectRef<Job?>,
        private val model: SettlementViewModel,
        private val activity: Activity
    ) {
        fun run() {

            // Minutes are compared as "HH:mm" strings, in the default locale, against the
            // configured time.
            var currentDate = Date() // 获取当前日期
            val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            var formattedTime = timeFormat.format(currentDate) // 格式化为 "HH:mm" 格式的字符串
            if (AppRuntimeConfig.isDevBuild) {
                Log.d(
                    "AutoBatchSettlement",
                    "Cancel Job = ${jobRef.element}, Current Time: ${formattedTime}!"
                )

                ToastUtils.showLong("AutoBatchSettlementPeriodically Cancel Job！ job = ${jobRef.element}, Current Time: ${formattedTime}!")
            }


            // Runs on viewModelScope, so the loop stops when this ViewModel is cleared. The
            // launched Job goes into jobRef and is then copied to CoroutineJobHolder, because
            // launch returns before the loop's first pass.
            jobRef.element = model.viewModelScope.launch {
                var timeCount = 0
                while (isActive) {
                    if (AppRuntimeConfig.isDevBuild) {
                        Log.d(
                            "AutoBatchSettlement",
                            "Current Time: ${formattedTime}! running job = ${jobRef.element}"
                        )
                        ToastUtils.showLong("AutoBatchSettlementPeriodically！ Current Time is " + formattedTime + " ！running job = " + jobRef.element)
                    }

                    // Both reads throw if the setting state is null. When no automatic run has
                    // happened yet, the setting time is used as the starting point for the 24 h
                    // check.
                    var lastAutoSettlementTime =
                        model.autoBatchSettingState.value!!.lastAutoSettlementTime
                    if (lastAutoSettlementTime == null) {
                        lastAutoSettlementTime = model.autoBatchSettingState.value!!.settingTime!!
                    }
                    val nowTime = Calendar.getInstance()
                    // timeCount counts one-minute passes, so this check runs about once an hour.
                    // The first check comes after 60 delays, roughly an hour after launch. If the
                    // last run or the setting time is more than 24 h old (86,400,000 ms), the
                    // failed flag is raised. The flag is never cleared here.
                    if (timeCount == 60) {
                        val difference = nowTime.timeInMillis - lastAutoSettlementTime.time
                        if (difference > 24 * 60 * 60 * 1000) {
                            model.autoBatchFailedState.value = true
                        }
                        timeCount = 0
                    }
                    timeCount ++

                    if (formattedTime == model.autoBatchSettingState.value!!.time) {
                        if (AppRuntimeConfig.isDevBuild) {
                            Log.d(
                                "AutoBatchSettlement",
                                "Start ！ Current Time: ${formattedTime}! job = ${jobRef.element}"
                            )
                            ToastUtils.showLong("AutoBatchSettlementPeriodically Start！ Current Time is " + formattedTime + " ！job = " + jobRef.element)
                        }
                        // Checks are made in order: no terminal serial, then unsupported auth
                        // transactions, then paying orders. Any of these skips settlement and only
                        // shows a toast and writes a log. Supported auth transactions also stop
                        // automatic settlement.
                        model.callRefreshTransactionList()

                        if (model.serialNumberState.value.isBlank()) {
                            ToastUtils.showLong(R.string.phone_please_connect_the_pax)

                            var userInfo = model.userRepository.getUserInfoFromLocal()
                            var shopName = userInfo?.user?.shopName ?: ""
                            var shopInfo = model.shopRepository.getShopInfoFromLocal()
                            var shopStoreCode = shopInfo?.store_code ?: ""
                            LogUtils.writeLog(
                                "PAX", mapOf(
                                    "data" to "Phone AutoBatchSettlement No Pax Connect",
                                    "shopName" to shopName,
                                    "shopStoreCode" to shopStoreCode,
                                    "deviceId" to model.deviceNameState.value,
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
                                    "deviceId" to model.deviceNameState.value,
                                )
                            )
                        } else {
                            // A null list state counts as zero paying orders.
                            val payingCount =
                                model.unSettledTransactionListState.value?.paying_order_count ?: 0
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
                                        "deviceId" to model.deviceNameState.value,
                                    )
                                )

                            } else {
                                if (hasSupportedAuthTransaction(model.unSettledTransactions)) {
                                    ToastUtils.showLong("autoBatchSettlementPeriodically")
                                } else {
                                    model.phoneCheckAndBatchSettlement(activity, true)
                                }
                            }
                        }
                        // This is stamped on every attempt in the matching minute, even a skipped
                        // one. So the 24 h check measures time since the last attempt, not since
                        // the last successful settlement.
                        model.autoBatchSettingState.value!!.lastAutoSettlementTime = nowTime.time
                        // Saved both to persistent cache and to the in-memory copy, so they stay
                        // the same.
                        AppCache.saveModel(
                            Utils.getApp(), "AutoBatchSettlementSettingForSale", model.autoBatchSettingState.value
                        )
                        DataCacheUtil.autoBatchSettlementSetting = model.autoBatchSettingState.value
                    }
                    // 等待一分钟
                    delay(60000)
                    // The time is read again only after the delay. The first pass therefore
                    // compares the minute the job was launched in.
                    currentDate = Date()
                    formattedTime =
                        timeFormat.format(currentDate)
                }
            }
            CoroutineJobHolder.job = jobRef.element
        }
    }
}
