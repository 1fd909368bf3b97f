/*
 * Builds the query map for a paged table list: shop_id, page_num (default 1), page_size (default
 * 50) and need_table_order_amount are always set, and the filters only when given.
 */
package app.table.query

import com.fensaren.data.table.repository.TableRepository

fun TableRepository.build(
    shopId: String,
    keyword: String? = null,
    groupId: String? = null,
    status: String? = null,
    needTableOrderAmount: Boolean = false,
    pageNum: Int = 1,
    pageSize: Int = 50,
): Map<String, Any> {
    return mutableMapOf<String, Any>().apply {
        put("shop_id", shopId)
        put("page_num", pageNum)
        put("page_size", pageSize)
        put("need_table_order_amount", needTableOrderAmount)
        // Null or blank filters are left out, and groupId and status are sent as one-element
        // lists, so groupId "g1" yields group_ids = [g1].
        if (!keyword.isNullOrBlank()) {
            put("table_num", keyword)
        }
        if (!groupId.isNullOrBlank()) {
            put("group_ids", listOf(groupId))
        }
        if (!status.isNullOrBlank()) {
            put("status", listOf(status))
        }
    }
}
