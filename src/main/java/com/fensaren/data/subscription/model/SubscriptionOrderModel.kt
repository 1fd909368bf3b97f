/*
 * Carries four required strings; none has a default, so each must be passed.
 */
package com.fensaren.data.subscription.model

data class SubscriptionOrderModel(
    var paymentId: String,
    var returnType: String,
    var returnValue: String,
    var otherValue: String
)
