/*
 * Holds text reasons for cancel, delivery failure and refund, plus the canceler.
 */
package com.fensaren.data.checkout.model

data class SpecialCaseExplain(
    var cancel_reason: String = "",
    var canceler: String = "",
    var indelivery_fail_reason: String = "",
    var refund_reason: String = "",
)
