package com.fensaren.phone_checkout.checkout.ui.view

/**
 * Negates the size, so entering content starts one full height above.
 */
object EnterOffsetNegative : (Int) -> Int {
    override fun invoke(it: Int) = -it
}
