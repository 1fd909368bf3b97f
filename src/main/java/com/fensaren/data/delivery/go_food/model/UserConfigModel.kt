/*
 * Groups a merchant, a status string and a user behind the IDeliveryBaseModel contract, with no
 * separate result payload.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.common.net.model.IDeliveryBaseModel

data class UserConfigModel(
    var merchant: Merchant? = Merchant(),
    var status: String? = "",
    var user: User? = User()
): IDeliveryBaseModel<Any> {
    override fun success(): Boolean {
        // Succeeds only for a non-empty merchant id; a null merchant or id counts as length 0, so
        // it fails.
        return (merchant?.id?.length ?: 0) > 0
    }

    override fun getResultData(): Any? {
        return null
    }

}
