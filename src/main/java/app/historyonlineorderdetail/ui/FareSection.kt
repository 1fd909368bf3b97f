/*
 * Picks the fare card for a lazy list item. Orders that isFeeV2 accepts get FeeV2Card, and all
 * others get FareCard.
 */
package app.historyonlineorderdetail.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.delivery.common.model.FareModel
import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.data.order.model.isFeeV2
import ordersummary.FareCard
import ordersummary.FeeV2Card

/**
 * The fare is passed in separately and given unchanged to whichever card is chosen.
 */
class FareSection(
    private val model: OnlineOrderDetailModel,
    private val fare: FareModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Orders using the v2 fee structure get their own fare layout
        if (model.isFeeV2()) {
            FeeV2Card(fare)
        } else {
            FareCard(fare)
        }
    }
}
