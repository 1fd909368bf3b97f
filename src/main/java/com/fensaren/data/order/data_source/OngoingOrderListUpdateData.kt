/*
 * Carries an optional third-party ongoing order count, null unless supplied.
 */
package com.fensaren.data.order.data_source

import com.fensaren.data.order.model.ThirdPartyOngoingOrderCountModel

data class OngoingOrderListUpdateData(
    val thirdPartyOngoingOrderCountModel: ThirdPartyOngoingOrderCountModel? = null,
)
