/*
 * Reject response holding a success flag and an integer code, with no result data.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.common.net.model.IDeliveryBaseModel

data class RejectModel(
    var success:Boolean = false,
    var code:Int = 0
) : IDeliveryBaseModel<Any?> {
    override fun getResultData(): Any? {
        return null
    }

    /**
     * Reports the success field, which is false unless set otherwise.
     */
    override fun success(): Boolean {
        return success

    }
}
