package navigation

import android.app.Activity
import com.fensaren.data.shop.model.DeliveryPlatformModel
import com.fensaren.phone_common.table.model.ChooseSeatItemModel
import router.RouteNavigator
import java.util.ArrayList

/**
 * Opens the order screens: ordering (place order) for a takeout type, a delivery platform or a table,
 * the order and sub order details, checkout and the order's checkout history.
 */
object OrderNavigator {
    fun navigateToPlaceOrder(takeoutType: String, deliveryPlatform: DeliveryPlatformModel? = null) =
        RouteNavigator.build("/phone_order/place_order")
            .withString("order_type", takeoutType)
            .withSerializable("platform", deliveryPlatform)
            .navigation()

    /** Orders at a table; orderId names the table's order when it has one already. */
    fun open(tableId: String, tableNum: String, orderId: String? = null) =
        navigateToOrder(tableId, tableNum, null, orderId, null)

    fun navigateToOrder(
        shopID: String?,
        tableId: String?,
        defaultNum: Int? = null,
        orderId: String? = null,
        dinners: ArrayList<ChooseSeatItemModel>? = null,
    ) = RouteNavigator.build("/phone_order/place_order")
        .withString("table_id", shopID.orEmpty())
        .withString("table_name", tableId.orEmpty())
        .withInt("people_dining_number", defaultNum ?: -1)
        .withString("order_id", orderId.orEmpty())
        .withSerializable("seat_list", dinners)
        .navigation()

    /** Opens a sub order for a result, which comes back to the activity under the request code orderGroup. */
    fun navigateToOrder(subOrderId: String, activity: Activity, orderGroup: Int) =
        RouteNavigator.build("/phone_order/sub/detail")
            .withString("sub_order_id", subOrderId)
            .navigation(activity, orderGroup)

    fun toSubOrderDetail(subOrderId: String, status: String?) =
        RouteNavigator.build("/phone_order/sub/detail")
            .withString("sub_order_id", subOrderId)
            .withString("parent_order_status", status.orEmpty())
            .navigation()

    /** With the parent order's status the id is a sub order's. */
    fun toOrderDetail(orderId: String, parentStatus: String? = null) =
        if (parentStatus == null) openOrderDetail(orderId) else toSubOrderDetail(orderId, parentStatus)

    /** An in-store order opens in the order detail, an online one in the online order history detail. */
    fun openOrderDetail(orderId: String, inStore: Boolean = true) =
        RouteNavigator.build(if (inStore) "/phone_order/parent/detail" else "/phone_order/history_online_order_detail")
            .withString("order_id", orderId)
            .navigation()

    fun toCheckout(orderId: String) = RouteNavigator.build("/phone_checkout/checkout")
        .withString("order_id", orderId)
        .navigation()

    fun navigateToOrderHistory(orderId: String) = RouteNavigator.navigate(
        "/phone_checkout/checkout/history",
        mapOf("order_id" to orderId)
    )
}
