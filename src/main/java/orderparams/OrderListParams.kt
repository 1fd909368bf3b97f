package orderparams

/**
 * Query of an in-store order list: the shop, a search keyword and the chosen filters. Blank
 * filters are left out, so they match every order; the paging source adds page_num and page_size.
 */
fun buildOrderListParams(
    shopId: String,
    keyword: String,
    orderType: String,
    status: List<String>,
    payMethod: String = "",
    source: String = "",
): MutableMap<String, Any> {
    val params = mutableMapOf<String, Any>("shop_id" to shopId)
    if (keyword.isNotBlank()) params["keyword"] = keyword
    if (orderType.isNotBlank()) params["order_type"] = orderType
    status.filter { it.isNotBlank() }.takeIf { it.isNotEmpty() }?.let { params["status"] = it }
    if (payMethod.isNotBlank()) params["pay_method"] = payMethod
    if (source.isNotBlank()) params["source"] = source
    return params
}

/** Query of the online (delivery) order history, built like [buildOrderListParams]. */
fun buildOnlineOrderParams(
    shopId: String,
    keyword: String,
    status: List<String>,
    deliveryMethod: String,
    sourceList: List<String>,
): MutableMap<String, Any> {
    val params = mutableMapOf<String, Any>("shop_id" to shopId)
    if (keyword.isNotBlank()) params["keyword"] = keyword
    if (status.isNotEmpty()) params["status"] = status
    if (deliveryMethod.isNotBlank()) params["delivery_method"] = deliveryMethod
    sourceList.filter { it.isNotBlank() && it != "all" }.takeIf { it.isNotEmpty() }?.let { params["source_list"] = it }
    return params
}
