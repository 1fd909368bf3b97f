package instore

import router.RouteNavigator

/**
 * In-store ordering where the shop seats guests at tables: the order starts from picking a table.
 */
object InStoreNavigator {
    fun open() = RouteNavigator.navigate("/phone_table/table_list")
}
