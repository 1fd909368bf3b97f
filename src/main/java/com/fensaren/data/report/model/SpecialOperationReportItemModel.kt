package com.fensaren.data.report.model

/** operation: cancel, food_back, refund, temporary_charge, round_down, discount or open_price. */
data class SpecialOperationReportItemModel(val operation: String? = null, val count: Int? = null, val amount: Long? = null)
