/*
 * Turns a key function over index and item into a key lookup by index over the given list.
 */
package com.fensaren.phone_checkout.checkout.ui.page

internal class SeatListItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
