/*
 * Identifies an operator by nickname and user id, both defaulting to empty strings rather than
 * null.
 */
package com.fensaren.data.checkout.model

data class OperatorInfo(
    var nickname: String="",
    var user_id: String="",
)
