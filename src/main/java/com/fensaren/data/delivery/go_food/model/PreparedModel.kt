/*
 * Holds an action name and a timestamp as a delivery base model with no result data.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.common.net.model.IDeliveryBaseModel

data class PreparedModel(
    var action_name: String? = null,
    var timestamp: Long? = 0
) : IDeliveryBaseModel<Any?> {
    override fun getResultData(): Any? {
        return null
    }

    /**
     * Success means a non-empty action_name, so null and "" both give false.
     */
    override fun success(): Boolean {
        return action_name?.isNotEmpty() == true
    }
}
