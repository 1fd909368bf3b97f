/*
 * Acts as a function object that builds a new PaxSiPayManager on every call.
 */
package com.fensaren.phone_order.parent_order_detail.view_model

import app.device.local.PaxSiPayManager

object ParentOrderDetailProvider : () -> PaxSiPayManager {
    override fun invoke(): PaxSiPayManager  = PaxSiPayManager()
}
