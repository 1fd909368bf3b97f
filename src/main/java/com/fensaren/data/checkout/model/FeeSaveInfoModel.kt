/*
 * Holds the savings side of a checkout as Gson-mapped fields: discount info, coupons, save tips,
 * temporary charges, special discounts and a fee-exemption group. The fee-exemption group is a
 * list, a reason and a granter PIN code.
 */
package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.data.order.model.detail_v2.FeeExemptModel

/**
 * Every field is nullable and defaults to null, so keys missing from the JSON stay null and
 * readers must null-check each one. The tips field has no annotation, so it maps from the key
 * matching its property name.
 */
data class FeeSaveInfoModel(
    @SerializedName("discount_info")
    var discountInfo: DiscountInfoModel? = null,
    @SerializedName("coupon_list")
    var couponList: List<UserCouponListModel>? = null,
    var tips: SaveTipsInfoModel? = null,
    @SerializedName("temporary_charge_list")
    var temporaryChargeList: List<AdditionalChargeModel>? = null,
    @SerializedName("special_discount_list")
    var specialDiscountList: List<SpecialDiscountModel>? = null,
    //收费减免 START
    @SerializedName("fee_exempt_list")
    var feeExemptList: List<FeeExemptModel>? = null,
    //减免原因
    @SerializedName("fee_exempt_reason")
    var feeExemptReason: String? = null,
    //减免PIN码
    @SerializedName("granter_pin_code")
    var granterPinCode: String? = null,
    //收费减免 END
)
