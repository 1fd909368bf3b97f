package com.fensaren.data.checkout.fee.model

/**
 * 单品计算折扣结果
 */
data class FeeV2CalcDishDiscountResultModel(
        val amountBeforeRound: Double, //四舍五入前的折扣金额
        val amountAfterRound: Long //四舍五入后的折扣金额
)
