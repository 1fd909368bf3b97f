/*
 * Read-only record of one finished refund on a bill, with its payment transactions.
 */
package com.fensaren.data.order.model.detail_v2

/**
 * Every field is nullable but has no default, so each must be passed, even as null.
 */
data class BillRefundInfoModel(		
	val refund_record_id: String?,		
	val refund_amount: Long?,		
	val refund_bill_number: String?,		
	val refund_by: String?,		
	val refund_reason: String?,		
	val refund_tax: Long?,		
	val refunded_at: Long?,		
	val transaction_list: List<BillTransactionModel>?
)
