/*
 * Shows the order's third-party payment as one row in a lazy list item. PaymentChannelUtils
 * produces both the platform display text and the channel name.
 */
package app.historyonlineorderdetail.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.checkout.calc.PaymentChannelUtils
import com.fensaren.data.order.model.OnlineOrderDetailModel
import orderinfo.ThirdPartyPaymentRow

class PaymentSection(private val model: OnlineOrderDetailModel) {
    @Composable
    fun LazyItemScope.Content() {
        val payment = model.payment
        ThirdPartyPaymentRow(
            platformName = PaymentChannelUtils.getThirdPartyPaymentDisplayText(payment?.platform),
            channelLabel = PaymentChannelUtils.buildPayChannelName(
                payment?.platform ?: "",
                "online",
                payment?.external_channel,
            ),
            amount = payment?.amount ?: 0L,
            channel = payment?.external_channel ?: "",
            tradeId = payment?.platform_trade_id ?: "",
            paymentTimeMillis = model.times.paidAt ?: 0L,
        )
    }
}
