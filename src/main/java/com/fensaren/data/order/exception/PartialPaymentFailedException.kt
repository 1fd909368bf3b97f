package com.fensaren.data.order.exception

/**
 * Unchecked exception that keeps a nullable reason in its own field while the inherited message
 * stays null.
 */
class PartialPaymentFailedException(val reason:String?):RuntimeException(){
}
