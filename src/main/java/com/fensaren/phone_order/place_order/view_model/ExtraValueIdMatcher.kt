/*
 * Wraps an ExtraValue as a predicate that is true for any value with the same id.
 */
package com.fensaren.phone_order.place_order.view_model

import com.fensaren.data.dish.model.ExtraValue

private class ExtraValueIdMatcher(
    private val extraValue: ExtraValue
) : (ExtraValue) -> Boolean {
    override fun invoke(value: ExtraValue): Boolean {
        return value.id == extraValue.id
    }
}
