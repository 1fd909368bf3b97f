package app.historyonlineorderdetail.ui

import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.phone_common.ui.view.ScreenContainer
import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel

/**
 * A null model, or any other status or delivery method, renders nothing, so no empty container is
 * left on screen.
 */
@Composable
fun PlatformDeliveryContent(
    model: OnlineOrderDetailModel?,
    viewModel: HistoryOnlineOrderDetailViewModel,
) {
    // The cancel button is only offered for completed orders delivered by the platform
    if (model?.status == "completed"
        && model.delivery_method == "platform_delivery"
    ) {
        ScreenContainer {
            CancelButtonContent(viewModel)
        }
    }
}
