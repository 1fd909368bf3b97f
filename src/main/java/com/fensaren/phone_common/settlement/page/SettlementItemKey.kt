/*
 * Maps a list index to a key by applying the key function to items[index]. An index outside the
 * list throws.
 */
package com.fensaren.phone_common.settlement.page

internal class SettlementItemKey<T>(private val key: (T) -> Any, private val items: List<T>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return this.key(this.items[index])
    }
}
