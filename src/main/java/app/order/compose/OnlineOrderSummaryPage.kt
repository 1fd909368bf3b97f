/*
 * Both pages get OnlineOrderDetailViewModel through viewModel(), so within one ViewModelStoreOwner
 * they read the same loadState and orderDetail. Each shows real content only when loadState is
 * Completed. The summary page puts three fixed items in a lazy column, and the customer page
 * builds one contact card from the loaded order, filling in missing fields with fallbacks.
 */
package app.order.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_common.ui.view.EmptyState
import com.fensaren.phone_common.ui.view.LoadingIndicator
import com.fensaren.phone_order.online_order.view_model.OnlineOrderDetailViewModel
import orderinfo.ContactCard

/** The summary tab: note, dishes, fare and order info, once the order has loaded. */
@Composable
fun OnlineOrderSummaryPage() {
    val viewModel = viewModel<OnlineOrderDetailViewModel>()
    // Completed shows the list and Loading shows a spinner. Every other state shows the empty
    // view.
    when (viewModel.loadState.value) {
        LoadState.Completed -> LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 6.dp)) {
            item(content = OrderSummarySingletons.summaryItemLambda1)
            item(content = OrderSummarySingletons.summaryItemLambda2)
            item(content = OrderSummarySingletons.summaryItemLambda3)
        }
        LoadState.Loading -> LoadingIndicator(modifier = Modifier.fillMaxSize())
        else -> EmptyState(modifier = Modifier.fillMaxSize())
    }
}

/** The customer tab: who the order is for and where it goes. */
@Composable
fun OnlineOrderCustomerPage() {
    val viewModel = viewModel<OnlineOrderDetailViewModel>()
    // A detail left over in the view model is ignored unless the load has completed. A null detail
    // also falls through to the empty view.
    val order = if (viewModel.loadState.value == LoadState.Completed) viewModel.orderDetail else null
    if (order == null) {
        EmptyState(modifier = Modifier.fillMaxSize())
        return
    }
    // The parts are joined in the order detail, street, city, postcode, with post_code used when
    // postcode is null. Blank parts are dropped: "Flat 2", " ", "Oslo", null/"0150" gives "Flat 2,
    // Oslo, 0150". A null delivery_address leaves address null, and orEmpty turns that into "".
    val address = order.delivery_address?.let { listOfNotNull(it.detail, it.street, it.city, it.postcode ?: it.post_code).filter { s -> s.isNotBlank() }.joinToString(", ") }
    Column(modifier = Modifier.fillMaxSize()) {
        // Name and phone are chosen separately, each preferring customer, then crm_user, then "-".
        // The name can therefore come from one source and the phone from the other.
        ContactCard(name = order.customer?.name ?: order.crm_user?.name ?: "-", mobile = order.customer?.phone ?: order.crm_user?.phone ?: "-", address = address.orEmpty())
    }
}
