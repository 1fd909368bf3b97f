/*
 * Navigates from a sub order tap to that sub order's detail, passing the parent order's status
 * along.
 */
package parentorderdetail.page

import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import navigation.OrderNavigator

class SubOrderClickAction(private val subOrder: PhoneSubOrderDetailModel, private val model: PhoneParentOrderDetailModel) {

    fun invoke() {
        // A null id becomes an empty string rather than skipping navigation.
        OrderNavigator.toSubOrderDetail(subOrder.id ?: "", status = model.status)
    }
}
