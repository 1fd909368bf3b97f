/*
 * Shows the order's customer as a contact card inside a lazy list item.
 */
package app.historyonlineorderdetail.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.OnlineOrderDetailModel
import orderinfo.ContactCard

class CustomerSection(private val model: OnlineOrderDetailModel) {
    @Composable
    fun LazyItemScope.Content() {
        val user = model.crm_user
        // A missing customer or field shows "-", and the address is always left blank.
        ContactCard(name = user?.name ?: "-", mobile = user?.phone ?: "-", address = "")
    }
}
