package com.fensaren.phone_order.place_order.ui.view

/**
 * `(Int) -> Any?` 实现：按下标取对应 item 并应用 `contentType` 函数。
 */
class ItemContentTypeMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Same lookup as ItemKeyMapper, so an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
