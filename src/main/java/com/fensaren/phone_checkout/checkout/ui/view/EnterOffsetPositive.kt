package com.fensaren.phone_checkout.checkout.ui.view

/**
 * Returns the size unchanged, so entering content starts one full height below.
 */
object EnterOffsetPositive : (Int) -> Int {
    override fun invoke(it: Int) = it
}
