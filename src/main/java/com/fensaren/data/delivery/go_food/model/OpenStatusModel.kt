/*
 * Holds an open-status response with a success flag, optional errors, the open status and today's
 * operational hours.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.common.net.model.IDeliveryBaseModel

data class OpenStatusModel(
    var success: Boolean = true,
    var errors: List<DralaRelErrorModel>? = null,
    var open_status: OpenStatus? = OpenStatus(),
    var operational_hours: OperationalHours? = OperationalHours()
) : IDeliveryBaseModel<Any?> {
    /**
     * Always null; the response content is in the open_status and operational_hours fields.
     */
    override fun getResultData(): Any? {
        return null
    }

    override fun success(): Boolean {
        return success
    }
}
