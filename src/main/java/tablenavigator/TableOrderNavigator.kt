package tablenavigator

import router.RouteNavigator

/**
 * Opens an unpaid table order; the table detail screen has no route in this tree, so the order opens in
 * the order detail screen.
 */
object TableOrderNavigator {
    fun openTableOrder(orderId: String) = RouteNavigator.build("/phone_order/parent/detail")
        .withString("order_id", orderId)
        .navigation()
}
