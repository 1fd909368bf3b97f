/*
 * Negates the received size, so content exits upward by one full size.
 */
package com.fensaren.phone_order.place_order.ui.view

class SlideOutNegativeOffset : Function1<Int, Int> {
    override fun invoke(fullWidth: Int): Int {
        return -fullWidth
    }
}
