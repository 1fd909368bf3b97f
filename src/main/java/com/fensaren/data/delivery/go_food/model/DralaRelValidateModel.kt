/*
 * Holds an OTP token, its expiry, its length and the next state, all nullable.
 */
package com.fensaren.data.delivery.go_food.model

data class DralaRelValidateModel(
    var otp_token: String? = null,
    var otp_expires_in: Int? = null,
    var otp_length: Int? = null,
    var next_state: DralaRelValidateNextStateModel? = null
)
