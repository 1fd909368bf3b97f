package com.fensaren.phone_checkout.checkout.ui.view

/**
 * Negates the size, so exiting content moves up by its full height.
 */
object ExitOffsetNegative : (Int) -> Int {
    override fun invoke(it: Int) = -it
}
