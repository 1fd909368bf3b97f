/*
 * Splash-screen view model that checks for a stored session and refreshes cached shop and user
 * settings. updateInfo first reads the locally stored user for its shop id and country, then sets
 * the global country code and syncs the timezone. It then starts four jobs in the caller's scope
 * for payment settings, permissions, shop settings and shop operate settings, and suspends until
 * all of them finish.
 */
package com.fensaren.phone_app.splash.view_model

import androidx.lifecycle.ViewModel
import app.format.AppRuntimeConfig
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import timezone.syncTimezone

class SplashViewModel(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository,
    private val loginRepository: LoginRepository
) : ViewModel() {
    suspend fun isLogin(): Boolean {
        // A blank stored user id, including an empty one, counts as logged out.
        return userRepository.getUserId().isNotBlank()
    }

    suspend fun checkLogin(): Boolean {
        return loginRepository.getPinNoLogin()
    }

    suspend fun updateInfo(coroutineScope: CoroutineScope) {

        val userInfo = userRepository.getUserInfoFromLocal()
        // With no local user info, the shop id is empty, and that empty id is still passed to
        // every shop call below.
        val shopId = userInfo?.user?.shopId ?: ""
        val currentCountryCode = userInfo?.user?.country ?: ""
        AppRuntimeConfig.globalVersionCountryCode = currentCountryCode
        // These steps run before the jobs below start.
        TimezoneDateManager.syncTimezone(shopRepository, shopId)

        val coroutinePayChannel = coroutineScope.async {
            // On failure, onSuccess is skipped, so the money format and the terminal entry flag
            // keep their earlier values.
            shopRepository.getShopPaymentSetting(shopId)
                .onSuccess {
                    val tips = it.tips
                    //金額設定
                    it.currency_setting?.also {
                        MoneyFormatter.configure(
                            currency = it.currency,
                            decimalSeparator = it.decimal_separator.toCharArray().firstOrNull(),
                            groupingSeparator = it.thousand_separator.toCharArray()
                                .firstOrNull(),
                            decimalPlaces = it.decimal_places,
                            amountStorageAccuracyExponent = it.amount_storage_accuracy_exponent,
                            tipsEnable = tips?.enable,
                            tipsRatios = tips?.ratios?.map { ratio -> ratio.ratio }
                        )
                    }
                    //PAX支付啟用判斷
                    val payPcx = it.pay_channel_list?.firstOrNull { it.is_enum && it.enum == "pax_store" && it.is_open } != null
                    userRepository.setPaymentTerminalEntry(payPcx)
                }
        }

        val coroutineUserPermission = coroutineScope.async { updateUserPermission() }
        val coroutineShopSetting = coroutineScope.async { updateShopSettingCache() }
        val coroutineShopModule = coroutineScope.async { shopRepository.updateShopOperateSettingCache(shopId) }

        // The jobs already run concurrently, so this order of awaits only means updateInfo returns
        // after the slowest one.
        coroutinePayChannel.await()
        coroutineUserPermission.await()
        coroutineShopSetting.await()
        coroutineShopModule.await()
    }

    private suspend fun updateShopSettingCache() {
        // Reads the local user again, with the same empty shop id fallback as updateInfo.
        val userInfo = userRepository.getUserInfoFromLocal()
        val shopId = userInfo?.user?.shopId ?: ""
        shopRepository.updateShopSettingCache(shopId)
    }

    private suspend fun updateUserPermission() {
        userRepository.updatePermission()
    }
}
