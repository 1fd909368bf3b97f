/*
 * Shows the order's delivery recipient as a contact card inside a lazy list item.
 */
package app.historyonlineorderdetail.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.crm.model.getLocationDetail
import com.fensaren.data.order.model.OnlineOrderDetailModel
import orderinfo.ContactCard

class DeliveryAddressSection(private val model: OnlineOrderDetailModel) {
    @Composable
    fun LazyItemScope.Content() {
        val addr = model.delivery_address
        // With no delivery address, name, mobile and address all show "-"; the address text
        // otherwise comes from getLocationDetail.
        ContactCard(
            name = addr?.name ?: "-",
            mobile = addr?.mobile ?: "-",
            address = addr?.getLocationDetail() ?: "-",
        )
    }
}
