package com.fensaren.phone_common.subscription.model

/**
 * One entry of the "expiration_reminder" config: state 1 is the exception reminder, 2 the normal
 * one; left_expiration_days is how many days before expiry the plan counts as expiring.
 */
data class ExpiredConfigModel(
    val state: Int = 0,
    val left_expiration_days: Int? = null
)
