/*
 * Pairs an option id with a sort position that defaults to 1.
 */
package com.fensaren.data.dish.model

data class ExtraNeeding(
    var option_id: String = "",
    var option_sort: Int = 1
)
