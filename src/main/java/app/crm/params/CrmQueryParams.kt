/*
 * Builds the mutable parameter map for a CRM query from the user, shop, anchor and page-size
 * values.
 */
package app.crm.params

import com.fensaren.data.crm.repository.CRMRepository

fun CRMRepository.buildQueryParams(
    userId: String,
    shopId: String,
    status: List<String>? = null,
    anchorId: Int = 1,
    pageSize: Int = 20
): Map<String, Any> {
    val params = mutableMapOf<String, Any>(
        "user_id" to userId,
        "shop_id" to shopId,
        "anchor_id" to anchorId,
        "page_size" to pageSize
    )
    // A null or empty status list leaves the key out entirely.
    if (!status.isNullOrEmpty()) {
        params["status"] = status
    }
    return params
}
