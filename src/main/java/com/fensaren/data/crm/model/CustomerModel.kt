package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * Java serialization fails unless every nested model type is Serializable too. Equality and hash
 * cover every mutable property, so changing one breaks lookups of an instance kept in hashed
 * collections.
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
