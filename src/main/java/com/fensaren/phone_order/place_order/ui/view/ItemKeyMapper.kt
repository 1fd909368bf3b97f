package com.fensaren.phone_order.place_order.ui.view

/**
 * `(Int) -> Any?` 实现：按下标取对应 item 并应用 `key` 函数。
 */
class ItemKeyMapper(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index lies outside 0 until items.size.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
