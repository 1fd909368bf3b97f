package app.historyonlineorderdetail.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.order.util.getDeliveryTypeResId
import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel
import orderinfo.OrderTimeSection

/**
 * The view model is needed only for resolving platform names. Every other field is read straight
 * from the order model and its times.
 */
class OrderInfoSection(
    private val model: OnlineOrderDetailModel,
    private val viewModel: HistoryOnlineOrderDetailViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        OrderTimeSection(
            orderId = model.order_id,
            orderAt = model.times.orderAt,
            // A cancelled order finished when it was cancelled, any other when it was delivered
            finishedAt = model.times.cancelledAt ?: model.times.deliveredAt,
            orderBy = model.order_by,
            // Platform deliveries show the platform's name instead of the delivery type
            orderType = if (model.delivery_method == "platform_delivery")
                viewModel.resolvePlatformName(model.platform)
            else stringResource(model.delivery_method.orEmpty().getDeliveryTypeResId()),
        )
    }
}
