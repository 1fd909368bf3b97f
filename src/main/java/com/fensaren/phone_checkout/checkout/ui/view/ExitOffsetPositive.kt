package com.fensaren.phone_checkout.checkout.ui.view

/**
 * Returns the size unchanged, so exiting content moves down by its full height.
 */
object ExitOffsetPositive : (Int) -> Int {
    override fun invoke(it: Int) = it
}
