/*
 * Holds an optional list page number and an optional list anchor id, both null by default.
 */
package com.fensaren.data.order.data_source

data class ParamsKey(
    val orderpinListPageNum: Int? = null,
    val thirdPartyListAnchorId: String? = null,
)
