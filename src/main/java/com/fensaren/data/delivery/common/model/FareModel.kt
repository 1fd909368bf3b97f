package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.order.model.CommissionFeeModel
import com.fensaren.data.checkout.model.AdditionalCost
import com.fensaren.data.checkout.model.ServiceFeeModel
import com.fensaren.data.order.model.detail_v2.TaxModel

data class FareModel(
    @SerializedName("total_display")
    val totalPrice: Long,

    @SerializedName("currency")
    val currency: String,

    // VAT and others tax
    @SerializedName("tax")
    val tax: Long,
    /**
     * base price sum all item, include item options and extra modifier, without tax and coupon
     */
    var dishes_total_display : Long = 0,

    /**
     * base price sum all item, include item options and extra modifier, cal as tax_tag
     */
    var dishes_total_pre_tax : Long = 0,

    var coupon_amount: Long = 0L,
    /**
     *  per administration fee for orders with only single item, default 0
     */
    var package_fee: Long = 0,
    /**
     * delivery fee, default 0
     * totalPrice= dishes_total_pre_tax + package_fee + delivery_fee - coupon + Σ extra_fee_amount_list
     * Minimum charge will put this field
     */
    var delivery_fee: Long = 0,
    /**
     *
     * name
     * name_sub
     * extra_fee_amount
     */
    var extra_fee_list: List<AdditionalCost>? = null,
    /**
     * 是否单品加价包含tax
     */
    var is_sale_price_inclusive_tax: Boolean? = false,
    /**
     * not single item tax, all item tax
     */
    var dishes_taxes: List<TaxModel>? = null,
    /**
     *
     * - key: tax_tag
     * - `tax_amount`: tax amount with dishes_taxes
     * - `display_name`: display name of tax
     * - `tax_rate`
     */
    var taxes: List<TaxModel>? = null,

    /**
     * - `price`
     * - `price_sub` tax_tag,display_name
     * - `name`
     * - `name_sub` tax_tag,display_name
     * - `amount` service fee amount
     */
    val service_fee: ServiceFeeModel? = null,

    val version: String? = null,

    val tips_amount: Long?,


    val round_down_total: Long = 0L,
    val change_total: Long = 0L,
    val commission_fee_total: Long=0,
    val commission_fee_list: List<CommissionFeeModel>?=null,
    val temporary_charge_total: Long=0L
)
