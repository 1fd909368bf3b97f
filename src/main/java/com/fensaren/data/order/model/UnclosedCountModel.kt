/*
 * The count of unclosed orders; null when the response omits it.
 */
package com.fensaren.data.order.model

data class UnclosedCountModel(
    val count: Int? = null
)
