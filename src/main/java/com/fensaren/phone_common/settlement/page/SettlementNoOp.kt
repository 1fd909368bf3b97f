/*
 * Provides one shared () -> Unit callback whose call has no effect.
 */
package com.fensaren.phone_common.settlement.page

internal object SettlementNoOp : () -> Unit {
    override fun invoke() = doNothing()
    private fun doNothing() = Unit
}
