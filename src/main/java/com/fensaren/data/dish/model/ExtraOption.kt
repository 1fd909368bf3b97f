/*
 * Same shape as ExtraNeeding: an option id with a sort position defaulting to 1.
 */
package com.fensaren.data.dish.model

data class ExtraOption(
    var option_id: String = "",
    var option_sort: Int = 1
)
