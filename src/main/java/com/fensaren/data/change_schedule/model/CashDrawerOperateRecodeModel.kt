/*
 * Holds one cash drawer operation record; every nullable field defaults to zero or empty.
 */
package com.fensaren.data.change_schedule.model

data class CashDrawerOperateRecodeModel(
    var amount: Long? = 0,
    var create_at: Long? = 0,
    var creator: String? = "",
    var currency: String? = "",
    var notes: String? = "",
    var type: String? = ""
)
