/*
 * Mutable coupon record whose four fields are all nullable and default to null.
 */
package com.fensaren.data.checkout.model

data class Coupon(
    var gifts_contents: List<String>? = null,
    var user_coupon_ids: List<String>? = null,
    var name: String? = null,
    var amount: Long? = null
)
