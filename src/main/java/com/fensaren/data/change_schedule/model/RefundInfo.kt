/*
 * One refund line per channel; every field has a default, so no-argument construction works.
 */
package com.fensaren.data.change_schedule.model

 data class RefundInfo(
    val amount:Long =0,
    val channel:String ="",
    val pay_sub_channel:String? ="",
    val payment_form:String? ="",
    val percent:Float =0F
)
