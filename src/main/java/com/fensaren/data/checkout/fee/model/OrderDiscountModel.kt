package com.fensaren.data.checkout.fee.model

import androidx.annotation.Keep

@Keep
data class OrderDiscountModel(
        var without_tax_discount: Long = 0,//1号税表税前价折扣 分
        var tax_discount: Long = 0//总金额折扣 分
)
