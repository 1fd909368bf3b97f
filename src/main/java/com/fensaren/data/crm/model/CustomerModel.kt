/*
 * Holds a serializable customer record and derives points-payment and delivery-address values from
 * it. Every points helper first checks canUsePointsPayment, which needs the rule to be open and
 * the current balance to be at or above its start threshold. maxRedeemablePoints floors the
 * balance to whole redemption increments, and calculatePointsForAmount turns that figure into a
 * stored money amount through the conversion rate. calculatePointsNeededForAmount works the other
 * way and rounds up to whole increments. The address helpers pick the entry flagged as default if
 * it has a location, and otherwise fall back to the first entry.
 */
package com.fensaren.data.crm.model

import app.format.MoneyFormatter
import java.io.Serializable
import util.BoolUtils

/**
 * Fields are mutable and mostly nullable, but wallet, birthday and register_time default to 0
 * rather than null.
 */
data class CustomerModel(
    var address: List<String>? = null,
    var associate_user_id: String? = null,
    var email: String? = null,
    var name: String = "",
    var avatar: String? = null,
    var phone: String? = null,
    var remark: String? = null,
    var shop_id: String = "",
    var tags: List<CustomerTagModel>? = null,
    var tag_ids: List<String>? = null,
    var user_id: String? = null,
    var company_id: String = "",
    var wallet: Long = 0,
    var point_count: Int = 0,
    var point_info: CustomerPointInfoModel? = null,
    var points_payment_rule: CustomerPointsPaymentRuleModel? = null,
    var delivery_address: List<CustomerDeliveryAddress>? = null,
    var member_card: String? = null,
    var birthday: Long? = 0,
    var taxpayer_info_list: List<TaxpayerInfoModel>? = null,
    var coupon_info: CustomerCouponInfoModel? = null,
    var coupon_count: Long? = null,
    var register_time: Long? = 0,
    var belong_to: Byte? = null
): Serializable

fun CustomerModel?.calculatePointsForAmount(): Long {
    if (!this.canUsePointsPayment()) return 0
    val customer = this ?: return 0
    val conversionRate = customer.points_payment_rule?.conversion_rate ?: return 0
    val maxPoints = customer.maxRedeemablePoints()
    if (maxPoints <= 0 || conversionRate <= 0) return 0

    // Divides the floored points by the conversion rate and scales the result into amount units,
    // so 250 points at rate 100 give 2.5 times amountScale before toStorageAmount converts it.
    val amount = maxPoints.toDouble() / conversionRate * MoneyFormatter.amountScale
    return MoneyFormatter.toStorageAmount(amount)
}

fun CustomerModel?.calculatePointsNeededForAmount(amount: Long): Long {
    if (!this.canUsePointsPayment()) return 0
    val customer = this ?: return 0
    val conversionRate = customer.points_payment_rule?.conversion_rate ?: return 0
    val minIncrement = customer.points_payment_rule?.min_redemption_inc ?: return 0

    if (amount <= 0 || conversionRate <= 0 || minIncrement <= 0) return 0

    val baseCalculatedPoints = amount * conversionRate
    // The step is minIncrement times amountScale because the base points are still in scaled
    // amount units; a base of 1500 with a step of 400 leaves a remainder of 300 and rounds up to
    // 1600.
    val remainder = baseCalculatedPoints % (minIncrement * MoneyFormatter.amountScale.toLong())
    var resultPoints = baseCalculatedPoints

    // Round up to the next multiple of the minimum redemption increment
    if(remainder != 0L) {
        resultPoints += (minIncrement * MoneyFormatter.amountScale.toLong()) - remainder
    }

    // Dividing by amountScale removes the scale, and the round-up above makes the result a whole
    // multiple of minIncrement.
    return resultPoints / MoneyFormatter.amountScale.toLong()
}

fun CustomerModel?.canUsePointsPayment(): Boolean {
    return BoolUtils.isTrue(this?.points_payment_rule?.is_open) &&
            (this?.point_info?.current_point ?: 0L) >=
            (this?.points_payment_rule?.redeem_starts_from ?: 0L)
}

fun CustomerModel.getDefaultDeliveryAddress(): String? {
    if (this.delivery_address == null || !BoolUtils.isTrue(this.delivery_address?.isNotEmpty())) {
        return null
    }

    // A default entry that has no location is ignored here, and the first entry's location is used
    // instead.
    val defaultAddress = this.delivery_address?.firstOrNull { it.is_default == true }
    if (defaultAddress?.location != null) {
        return defaultAddress.location?.let { loc -> loc.getLocationDetail() }
    }

    return this.delivery_address?.firstOrNull()?.location?.let {
        this.delivery_address?.firstOrNull()?.location?.let { loc -> loc.getLocationDetail() }
    }
}

fun CustomerModel.getDefaultDeliveryAddressModel(): CustomerDeliveryAddress? {
    if (this.delivery_address == null || !BoolUtils.isTrue(this.delivery_address?.isNotEmpty())) {
        return null
    }

    // Uses the same selection as getDefaultDeliveryAddress but returns the whole entry, and gives
    // null when neither candidate has a location.
    return this.delivery_address?.firstOrNull { it.is_default == true }?.takeIf { it.location != null }
        ?: this.delivery_address?.firstOrNull()?.takeIf { this.delivery_address?.firstOrNull()?.location != null }
}

fun CustomerModel?.maxRedeemablePoints(): Long {
    if (!this.canUsePointsPayment()) return 0
    val customer = this ?: return 0
    val currentPoints = customer.point_info?.current_point ?: return 0
    val minIncrement = customer.points_payment_rule?.min_redemption_inc ?: return 0

    if (currentPoints < 0 || minIncrement <= 0) return 0

    // Integer division floors the balance to whole increments, so 257 points with an increment of
    // 50 give 250.
    return (currentPoints / minIncrement) * minIncrement
}
