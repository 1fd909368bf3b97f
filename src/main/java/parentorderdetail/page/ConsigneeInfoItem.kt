/*
 * Shows the order's consignee as a contact card inside a lazy list item, reading name, phone and
 * formatted address from the held order model each time it composes.
 */
package parentorderdetail.page

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.crm.model.getLocationDetail
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import orderinfo.ContactCard

class ConsigneeInfoItem(private val model: PhoneParentOrderDetailModel) {

    /**
     * As a LazyItemScope extension, this can only be called from within a lazy list's item
     * content.
     */
    @Composable
    fun LazyItemScope.renderConsigneeInfo() {
        val consigneeInfo = model.consignee_info
        // Each missing field, or a missing consignee altogether, shows as "-". getLocationDetail
        // runs only when an address exists.
        val consigneeName = consigneeInfo?.consignee_name ?: "-"
        val phoneNumber = consigneeInfo?.phone_number ?: "-"
        val address = consigneeInfo?.address?.getLocationDetail() ?: "-"

        ContactCard(
            name = consigneeName,
            mobile = phoneNumber,
            address = address
        )
    }
}
