package com.fensaren.data.checkout.fee.model

import androidx.annotation.Keep

/**
 * paid_amount defaults to 0. Per its note, its meaning depends on whether the fee type is item or
 * others.
 */
@Keep
data class ServiceFeeModel(
        var element: Element?,
        var paid_amount: Long = 0//此服务费的已支付金额 Type：item 该单品计算过折扣的金额 Type：others 总金额折扣 分
)
