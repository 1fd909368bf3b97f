package com.fensaren.data.checkout.fee.model

import java.math.BigDecimal

/**
 * The card-price fields are nullable. The extension getters turn a missing card value into zero.
 * The coupon amounts are var and start at zero, so they can be filled in later.
 */
class FeeV2CalcOrderDiscountDishModel(
    val id: String,
    val fareItemSalePrice: Long,
    //单品价格 带退菜
    val dishPriceBeforeTax: Double,
    //数量 做了免
    val dishQuantity: Int,
    //分摊计算相关 分母
    val shareQuantityDenominator: Int,
    //分摊计算相关 分子
    val shareQuantityNumerator: Int,
    // 单品折扣
    val totalDishDiscount: Long,
    val isTaxFree: Boolean, //是否免税 true免税 false正常计算
    val specialDiscountName: String, //单品规则对应的折扣名称
    val special_discount_amount_d: Double, //单品规则 折扣金额
    val special_discount_type: String = "", //单品规则 折扣类型
    //双价格
    val dualPriceEnable: Boolean = false,
    val dishPriceBeforeTaxCard: Double? = null,
    val special_discount_amount_d_Card: Double? = null,
    val totalDishDiscountCard: Long? = null,
    //单品税
    val taxModels: List<CalcTaxModel>? = null,
    val isInclusiveTax: Boolean? = false,

    //dor fp tax去税折扣
    val dishTotalSalePrice: Long,
    var dishCouponAmount: BigDecimal = BigDecimal.ZERO,
    var dishCouponAmountCard: BigDecimal = BigDecimal.ZERO
)
