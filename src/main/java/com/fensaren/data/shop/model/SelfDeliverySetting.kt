/*
 * Immutable self-delivery flags; fee method and status default to null, and the three flags must
 * be passed.
 */
package com.fensaren.data.shop.model

data class SelfDeliverySetting(
    val is_accept: Boolean?,
    val is_open_merchant_delivery: Boolean?,
    val is_open_uber_delivery: Boolean?,
    val delivery_fee_method : String? = null,
    val status : String? = null,

    )
