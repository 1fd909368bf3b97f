package com.fensaren.data.checkout.fee.model

/**
 * 订单计算-折扣结果
 */
class FeeV2CalcOrderDiscountResultModel(
        var totalDiscountAmount: Long = 0, //折扣总金额
        val dishDiscountDetailList: MutableList<DishDiscountDetailListItemModel> = mutableListOf() //单品折扣明细
)
