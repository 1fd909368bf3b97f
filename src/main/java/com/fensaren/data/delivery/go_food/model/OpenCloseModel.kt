/*
 * Models an open/close response, holding a success flag, optional errors and the force_close
 * value; success() returns the flag unchanged.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.common.net.model.IDeliveryBaseModel

data class OpenCloseModel(
    var success: Boolean = true,
    var errors: MutableList<DralaRelErrorModel>? = null,
    var force_close: Boolean? = false,
) : IDeliveryBaseModel<Any> {
    override fun getResultData(): Any? = null

    override fun success(): Boolean = success
}
