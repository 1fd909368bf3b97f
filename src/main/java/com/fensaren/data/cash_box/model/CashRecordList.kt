/*
 * Stores one cash record's amount, create_at, creator, notes and operation_type, each with a zero
 * or empty default.
 */
package com.fensaren.data.cash_box.model

data class CashRecordList(
    var amount: Long = 0L,
    var create_at: Long = 0L,
    var creator: String = "",
    var notes: String = "",
    var operation_type: String = ""
)
