/*
 * Keeps each platform's token status in a map and publishes every change through a state flow,
 * which starts as an invalid token for the default platform.
 */
package app.delivery.token

import com.fensaren.data.delivery.common.constant.Platform
import kotlinx.coroutines.flow.MutableStateFlow

// 全局观察者：状态变化即通知上层
object DeliveryTokenStore {
    val statusByPlatform = mutableMapOf<Platform, String>()
    val tokenFlow = MutableStateFlow(DeliveryToken(platform = com.fensaren.data.delivery.common.constant.Platform.default_, tokenStatus = "invalid"))

    fun setStatus(platform: Platform, status: String) {
        // Repeating the stored status does nothing, so collectors hear only real changes and a
        // never-set platform is simply not valid.
        if (statusByPlatform[platform] != status) {
            statusByPlatform[platform] = status
            tokenFlow.value = DeliveryToken(platform, status)
        }
    }

    fun isValid(platform: Platform): Boolean = statusByPlatform[platform] == "valid"

    fun invalidate(platform: Platform) = setStatus(platform, "invalid")
}
