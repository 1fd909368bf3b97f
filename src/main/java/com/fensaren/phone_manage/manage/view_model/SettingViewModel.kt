/*
 * Backs a settings screen with Compose state for the shop name, plan version, expiry date, an
 * expired flag and a company-data permission flag. initPage starts three independent coroutines
 * (shop version, notification sound, shop name), so their results can land in any order. The shop
 * version result is combined with "expiration_reminder" entries from MobConfig to decide whether
 * to flag the plan as expired or close to expiring. The link methods read URLs from nested maps in
 * the same remote config.
 */
package com.fensaren.phone_manage.manage.view_model

import account.performLogout
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.subscription.model.ExpiredConfigModel
import app.config.MobConfig
import setting.event.SettingEvent
import kotlinx.coroutines.launch
import link.LinkOpeners
import app.format.TimezoneDateManager

class SettingViewModel(
    private val loginRepository: LoginRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository
) : ViewModel() {
    val switchState = mutableStateOf(false)
    var versionName = mutableStateOf("")
    val shopName = mutableStateOf("")
    var expireDate = mutableStateOf("")
    val expired = mutableStateOf(false)
    val hasCompanyDataPermission = mutableStateOf(false)

    /**
     * Only an ArrayList value under "expiration_reminder" is used, so a missing or differently
     * typed entry gives an empty list. Each element goes through Gson twice to turn a loosely
     * typed map into an ExpiredConfigModel. An exception stops the loop, and the entries parsed
     * before it are still returned.
     */
    private fun loadExpiredConfigs():List<ExpiredConfigModel> {
        val list= mutableListOf<ExpiredConfigModel>()
        try {
            val temp = MobConfig.configData["expiration_reminder"]
            val configs = if (temp is ArrayList<*>) temp as ArrayList<*> else null
            configs?.forEach {
                val item = GsonUtils.fromJson(GsonUtils.toJson(it), ExpiredConfigModel::class.java)
                list.add(item)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    fun loadShopName() {
        viewModelScope.launch {
            val user = userRepository.getUserInfoFromLocal()?.user
            shopName.value = user?.shopName.orEmpty()
        }
    }

    fun loadShopVersion() {
        viewModelScope.launch {
            val user = userRepository.getUserInfoFromLocal()?.user
            val shopId = user?.shopId.orEmpty()
            // This is set before the network call, so it does not wait on the version request.
            hasCompanyDataPermission.value = user?.permissions?.contains("view_company_data") == true
            shopRepository.getShopVersion(shopId).onSuccess {
                // When no item matches the shop id, including the blank id used when no local user
                // exists, none of the version state changes.
                val itemModel = it?.items?.find { it.shop_id == shopId }
                if (itemModel != null) {
                    versionName.value = itemModel.version_name
                    // expire_at holds epoch milliseconds as text; a blank value leaves the date
                    // empty.
                    expireDate.value = if (itemModel.expire_at.isNotBlank()) TimezoneDateManager.formatMillis(itemModel.expire_at.toLong(),"yyyy-MM-dd") else ""

                    var normalConfig : ExpiredConfigModel? = null
                    var exceptionConfig : ExpiredConfigModel? = null
                    val configs = loadExpiredConfigs()
                    // State 1 fills the exception slot and state 2 fills the normal slot; a later
                    // entry with the same state replaces an earlier one, and other states are
                    // ignored.
                    configs.forEach {
                        if(it.state==1){
                            exceptionConfig = it
                        } else if(it.state==2){
                            normalConfig = it
                        }
                    }

                    // expired is only ever set to true here, never back to false.
                    if (itemModel.status == "expired") {
                        expired.value = true
                    } else {
                        val normal = normalConfig
                        // The server's system_at is used as "now". A null day count becomes 0,
                        // which matches only once expiry has already passed.
                        if (normal != null && itemModel.expire_at.isNotBlank()) {
                            val isInside = isExpiringWithin(
                                itemModel.expire_at.toLong(),
                                itemModel.system_at,
                                normal.left_expiration_days ?: 0
                            )
                            if (isInside) {
                                expired.value = true
                            }
                        }
                        val exception = exceptionConfig
                        if(exception!=null && itemModel.expire_at.isNotBlank()){
                            val isInside = isExpiringWithin(
                                itemModel.expire_at.toLong(),
                                itemModel.system_at,
                                exception.left_expiration_days ?: 0
                            )
                            if (isInside) {
                                expired.value = true
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * The sound update and the shop name load do not wait for loadShopVersion to finish.
     */
    fun initPage(context: Context) {
        loadShopVersion()
        viewModelScope.launch {
            SettingEvent.updateNotificationSound(context)
        }
            loadShopName()
    }

    // True when fewer than leftExpirationDays days remain until expiry
    private fun isExpiringWithin(
        expireTimeMillis: Long,
        currentTimeMillis: Long,
        leftExpirationDays: Int,
    ): Boolean {
        // One day in milliseconds. For a 7-day window with 3 days left, 259,200,000 < 604,800,000,
        // so the result is true.
        val days = (24 * 3600 * 1000L)
        val millis = expireTimeMillis - currentTimeMillis
        return millis < leftExpirationDays * days
    }

    fun notificationSoundSwitcherClick(context: Context) {
        viewModelScope.launch {
            SettingEvent.toggleNotificationSound(context)
        }
    }

    fun logout() {
        performLogout(loginRepository, userRepository, shopRepository)
    }

    fun openPrivacyPolicy(context: Context) {
        // A missing key or a wrong type at any level leaves url null, and that null is still
        // passed to open.
        val domains = MobConfig.configData["domains"] as? Map<*, *>
        val privacyPolicy = domains?.get("privacy_policy") as? Map<*, *>
        val url = privacyPolicy?.get("url") as? String

        LinkOpeners(context).open(url)
    }

    fun openUserAgreement(context: Context) {
        // Follows the same lookup path as openPrivacyPolicy, but under the "user_agreement" key.
        val domains = MobConfig.configData["domains"] as? Map<*, *>
        val userAgreement = domains?.get("user_agreement") as? Map<*, *>
        val url = userAgreement?.get("url") as? String

        LinkOpeners(context).open(url)
    }
}
