/*
 * Describes one third-party payment record with mutable fields; each string defaults to empty and
 * both Long values to zero.
 */
package com.fensaren.data.checkout.model

data class ThirdPartyPaymentInfoList(
    var deduction_channel : String? = "",
    var pay_amount : Long =0,
    var pay_at : Long = 0,
    var payment_id : String? = "",
    var payment_id2 : String? = "",
    var platform : String? = "",
    var pay_sub_channel : String? = "",
    var payment_form : String? = "",
    var payment_no : String? = ""
)
