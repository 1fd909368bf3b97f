/*
 * Turns a checkout result into display data. getPointShowModels builds titled rows from the points
 * activity and the points totals, and isFullyPaid checks the paid status string.
 */
package com.fensaren.data.checkout.model

import app.format.ResourceStrings
import com.fensaren.module_data.R

fun BillCheckoutResultModel.getPointShowModels(): List<BillCheckoutResultShowModel>? {
    // Rows are built only for an activated points activity; any other status or a missing activity
    // yields null rather than an empty list.
    return if (pointsActivityModel != null && pointsActivityModel.status == "activated") {
        mutableListOf<BillCheckoutResultShowModel>().apply {
            // The redeemed row is added only when the payment rule is open, so a result has two or
            // three rows. A missing value prints as 0; for example, a null redeemed_points gives
            // "-0".
            if (pointsActivityModel.payment_rule?.is_open == true) {
                add(
                    BillCheckoutResultShowModel(
                        title = ResourceStrings.getString(R.string.point_points_redeemed),
                        amount = "-${redeemed_points ?: 0}"
                    )
                )
            }
            add(
                BillCheckoutResultShowModel(
                    title = ResourceStrings.getString(R.string.point_order_reward_points),
                    amount = "+${reward_points ?: 0}"
                )
            )

            add(
                BillCheckoutResultShowModel(
                    title = ResourceStrings.getString(R.string.point_user_cur_points),
                    amount = "${current_points ?: 0}"
                )
            )
        }
    } else {
        null
    }
}

val BillCheckoutResultModel.isFullyPaid: Boolean
    get() = orderPaidStatus == "paid"
