package com.fensaren.data.order.exception

/**
 * Unchecked exception holding a nullable reason and a paymentRecordId that defaults to null when
 * omitted.
 */
class PaymentFailedException(val reason: String?,val paymentRecordId:String? = null):RuntimeException(){
}
