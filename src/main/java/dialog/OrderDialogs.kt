package dialog

import router.RouteNavigator

/** Opens the order of a table; orderIdList holds the orders that came in since the table was last opened. */
object OrderDialogs {
    fun orderDetail(orderId: String, orderIdList: List<String>? = null): Any? =
        RouteNavigator.build("/phone_table/table_detail")
            .withString("order_id", orderId)
            .withStringArrayList("order_id_list", orderIdList?.let { ArrayList(it) })
            .navigation()
}
