/*
 * Mutable data class for an extra group; every field has a default, so it can be built with no
 * arguments, and values may be null.
 */
package com.fensaren.data.dish.model

data class ExtraModel(
    var choose_limit: ChooseLimit = ChooseLimit(),
    var id: String = "",
    var name: String = "",
    var stock_status: String = "",
    var values: List<ExtraValue>? = null,
    var enable_multi_price: Boolean? = false,
    var is_auto_collapsible: Boolean? = false,
    var type: String? = "",
    var enable_single_item_multi_selection: Boolean? = false
)
