package com.fensaren.phone_order.place_order.ui.view

/**
 * `(Any?) -> Any?` 实现：始终返回 null。
 */
object ItemsNullKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item maps to null.
     */
    override fun invoke(p1: Any?): Any? = null
}
