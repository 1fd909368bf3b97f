/*
 * Renders the order's CRM customer as a contact card, with a dash for a missing name or phone and
 * an always-empty address.
 */
package parentorderdetail.page

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import orderinfo.ContactCard

class CustomerInfoItem(private val model: PhoneParentOrderDetailModel) {

    @Composable
    fun LazyItemScope.renderCustomerInfo() {
        val crmUser = model.crm_user
        // A null crm_user yields "-" for both the name and the phone.
        val userName = crmUser?.name ?: "-"
        val phone = crmUser?.phone ?: "-"

        ContactCard(
            name = userName,
            mobile = phone,
            address = ""
        )
    }
}
