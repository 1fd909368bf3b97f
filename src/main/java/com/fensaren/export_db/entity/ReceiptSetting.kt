/*
 * Pairs a paper type string with a count, defaulting to empty and zero.
 */
package com.fensaren.export_db.entity

data class ReceiptSetting(
    var paper_type:String="",
    var count:Int=0,
)
