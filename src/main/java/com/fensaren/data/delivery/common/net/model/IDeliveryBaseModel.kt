package com.fensaren.data.delivery.common.net.model

/**
 * A delivery platform response: its payload, and whether the call succeeded. A model that only
 * carries an error never counts as a success.
 */
interface IDeliveryBaseModel<T> {
    fun getResultData(): T?

    fun success(): Boolean = false
}
