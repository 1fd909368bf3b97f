package com.fensaren.data.checkout.fee.model

import androidx.annotation.Keep

/**
 * All three amounts are in 分 and stay 0 until set.
 */
@Keep
data class ServiceFeeRes(
        var total: Long = 0, //服务费合计 分
        var tax: Long = 0, //子项税 分
        var without_tax: Long = 0 //子项去税 分
)
