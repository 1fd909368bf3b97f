/*
 * Failure model whose result data is always null; the error code defaults to -1.
 */
package com.fensaren.data.delivery.common.net.model

data class DeliveryErrorModel<T>(
    var error: Throwable? = null,
    var errorCode: Int = -1,
    var errorMessage: String? = "",
) : IDeliveryBaseModel<T> {
    override fun getResultData(): T? = null
}
