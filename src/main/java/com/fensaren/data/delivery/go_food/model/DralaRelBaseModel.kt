/*
 * Generic response envelope that exposes its data and success flag through IDeliveryBaseModel.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.common.net.model.IDeliveryBaseModel

open class DralaRelBaseModel<T>(
    var data: T? = null,
    var success: Boolean = false,
    var errors: List<DralaRelErrorModel>? = null
) : IDeliveryBaseModel<T?> {
    override fun getResultData(): T? {
        return data
    }

    /**
     * Returns the stored flag as is; the errors list is not consulted.
     */
    override fun success(): Boolean {
        return success
    }
}
