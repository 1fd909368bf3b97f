/*
 * Each item gets OnlineOrderDetailViewModel through viewModel() and returns without drawing
 * anything while orderDetail is null. That lets the items sit in a list before the order has
 * loaded.
 */
package app.order.summary

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.isFeeV2
import com.fensaren.phone_order.online_order.view_model.OnlineOrderDetailViewModel
import orderinfo.OrderTimeSection
import orderinfo.RemarkCard
import ordersummary.DishesCard
import ordersummary.FareCard
import ordersummary.FeeV2Card

/** Pick-up number, urged mark and note of the online order on show. */
@Composable
fun SummaryItem1() {
    val order = viewModel<OnlineOrderDetailViewModel>().orderDetail ?: return
    // The table number is always passed empty. A null is_urge counts as not urged.
    RemarkCard(tableNo = "", remark = order.remark, takeoutNo = order.meal_number, isUrge = order.is_urge == true)
}

/** Its dishes and fare. */
@Composable
fun SummaryItem2() {
    val order = viewModel<OnlineOrderDetailViewModel>().orderDetail ?: return
    DishesCard(orderBy = order.order_by, orderAt = order.times.orderAt, dishesItems = order.dishes_item_info?.items)
    // isFeeV2 picks which fare card is shown. Both cards receive the same fare.
    if (order.isFeeV2()) FeeV2Card(order.fare) else FareCard(order.fare)
}

/** Its platform order number, platform and times. */
@Composable
fun SummaryItem3() {
    val order = viewModel<OnlineOrderDetailViewModel>().orderDetail ?: return
    // The order-number label prefers platform_name and falls back to platform.
    OrderTimeSection(
        orderId = order.platform_order_id,
        orderAt = order.times.orderAt,
        orderNoLabel = order.platform_name ?: order.platform,
        orderBy = order.order_by,
        orderType = order.delivery_method
    )
}
