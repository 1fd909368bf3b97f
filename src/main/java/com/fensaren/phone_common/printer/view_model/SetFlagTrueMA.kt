/*
 * Invoking it sets the shared BooleanRef to true for every holder.
 */
package com.fensaren.phone_common.printer.view_model

import kotlin.jvm.internal.Ref

class SetFlagTrueMA(private val flag: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        flag.element = true
    }
}
