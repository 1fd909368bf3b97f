/*
 * Builds the order detail page as a vertically scrolling list of sections, each made from the same
 * nullable order model and drawn through its own Content() inside a with block. When the model is
 * null the list stays empty. Sections follow a fixed order: remark, at most one contact section,
 * dishes, fare, an optional payment section, then order info, the only one given the view model.
 */
package app.historyonlineorderdetail.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.phone_order.history_online_order_detail.view_model.HistoryOnlineOrderDetailViewModel

internal class OrderDetailPageContent(
    private val model: OnlineOrderDetailModel?,
    private val viewModel: HistoryOnlineOrderDetailViewModel
) {
    @Composable
    fun Content(padding: PaddingValues) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = padding,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            model?.let {
                item { with(RemarkSection(it)) { Content() } }
                // A delivery address name wins over the customer name; if both are null or empty,
                // no contact section is shown.
                if (!it.delivery_address?.name.isNullOrEmpty()) {
                    item { with(DeliveryAddressSection(it)) { Content() } }
                } else if (!it.crm_user?.name.isNullOrEmpty()) {
                    item { with(CustomerSection(it)) { Content() } }
                }
                item { with(DishesSection(it)) { Content() } }
                val fare = it.fare
                item { with(FareSection(it, fare)) { Content() } }
                // Only these two platform values add a payment section; any other value, including
                // a null payment, adds none.
                when (it.payment?.platform) {
                    "ghl", "ezetap" -> item { with(PaymentSection(it)) { Content() } }
                }
                item { with(OrderInfoSection(it, viewModel)) { Content() } }
            }
        }
    }

}
