package com.fensaren.data.report.model

/** Pay-in and pay-out totals of the cash drawer by reason; difference = pay in - pay out. */
data class CashDrawerReportModel(
    val pay_in_add_change: Long? = null,
    val pay_in_routine_deposit: Long? = null,
    val pay_in_other: Long? = null,
    val pay_in_total: Long? = null,
    val pay_out_cash_withdrawal: Long? = null,
    val pay_out_buy_inventory: Long? = null,
    val pay_out_other: Long? = null,
    val pay_out_total: Long? = null,
    val difference: Long? = null
)
