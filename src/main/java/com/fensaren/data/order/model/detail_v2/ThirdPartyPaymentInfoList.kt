/*
 * Describes one third-party payment record; every field has a non-null default, so it can be built
 * with no arguments.
 */
package com.fensaren.data.order.model.detail_v2

data class ThirdPartyPaymentInfoList(
        var deduction_channel: String = "",
        var pay_amount: Long = 0,
        var pay_at: Long = 0L,
        var payment_id: String = "",
        var payment_id2: String = "",
        var payment_id3: String = "",
        var platform: String = "",
        var pay_sub_channel: String = "",
        var payment_form: String = "",
        var payment_no: String = ""
)
