package app.delivery.token

import com.fensaren.data.delivery.common.constant.Platform

// 某个平台当前的令牌状态
data class DeliveryToken(
    val platform: Platform,
    val tokenStatus: String // "invalid" | "valid"
)
