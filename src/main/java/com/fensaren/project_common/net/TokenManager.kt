/*
 * Holds the app-wide login token state: it reads the stored token, tracks a refreshing flag, a
 * refresh-requested flag and a device-token login timestamp, and publishes valid or invalid events
 * through a state flow. invalidateToken cancels all HTTP requests before it emits "token_invalid",
 * and validateToken emits "token_valid". markDeviceTokenLogin opens the ten-second window that
 * isRecentlyRefreshed reports. resetLoginState clears the timestamp and both flags but leaves the
 * token state as it is.
 */
package com.fensaren.project_common.net

import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.cache.AppCache
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import app.log.LogUtils

object TokenManager {

    @Volatile
    private var lastTokenTime: Long = 0L

    @Volatile
    private var isRefreshing: Boolean = false

    @Volatile
    private var refreshRequested: Boolean = false

    val tokenState = MutableStateFlow<TokenEvent>(TokenEvent("token_valid"))

    fun getCurrentToken(): String {
        // runBlocking blocks the calling thread until the cache read finishes, and an empty string
        // is the default when nothing is stored under "user_token".
        return runBlocking {
            AppCache.getString(Utils.getApp(), "user_token", "")
        }
    }

    fun startRefreshing() {
        isRefreshing = true
    }

    fun stopRefreshing() {
        isRefreshing = false
    }

    fun isRefreshing(): Boolean {
        return isRefreshing
    }

    fun invalidateToken() {
        HttpClients.cancelAllRequests()
        tokenState.value = TokenEvent("token_invalid")
        LogUtils.writeLog("Exception", mapOf("msg" to "token_invalid()", "stackTrack" to LogUtils.callStack()))
    }

    /**
     * A device-token login has just replaced the token: 401s of requests sent with the old token
     * within the grace period are not taken as a refusal of the new one.
     */
    fun markDeviceTokenLogin() {
        lastTokenTime = System.currentTimeMillis()
        refreshRequested = false
    }

    fun resetLoginState() {
        lastTokenTime = 0L
        refreshRequested = false
        isRefreshing = false
    }

    fun isRefreshRequested(): Boolean {
        return refreshRequested
    }

    fun validateToken() {
        tokenState.value = TokenEvent("token_valid")
    }

    fun isTokenValid(): Boolean {
        return tokenState.value.event == "token_valid"
    }

    fun isRecentlyRefreshed(): Boolean {
        // The volatile field is read once, so both checks below use the same value.
        val lastTime = lastTokenTime
        // A zero timestamp means no device-token login. For example, if the login is marked at
        // t=1000, a check at t=10999 is true and a check at t=11000 is false.
        return lastTime > 0 && System.currentTimeMillis() - lastTime < 10000
    }
}
