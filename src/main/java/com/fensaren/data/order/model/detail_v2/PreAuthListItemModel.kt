/*
 * Describes one PreAuth list entry: Long amounts, status, transaction, device, channel and card
 * details; every field is nullable, and only card_number is reassignable.
 */
package com.fensaren.data.order.model.detail_v2

import java.io.Serializable

/**
 * Implements java.io.Serializable, which needs serializable property types; String and Long
 * qualify.
 */
data class PreAuthListItemModel(
    val auth_amount: Long?,
    val capture_amount: Long?,
    val pre_capture_amount: Long?,
    val status: String?,
    val transaction_id: String?,
    val transaction_id2: String?,
    val device_id: String?,
    val device_name: String?,
    val payment_channel: String?,
    val external_channel: String?,
    val auth_code: String?,
    val edc_type: String?,
    val entry_method: String?,
    val transaction_time: Long?,
    val rrn: String?,
    var card_number: String?,
    val payment_sub_channel: String?
) : Serializable
