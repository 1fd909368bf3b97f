/*
 * When invoked, writes false into the shared BooleanRef so its other holders see it.
 */
package com.fensaren.phone_common.printer.view_model

import kotlin.jvm.internal.Ref

class SetFlagFalseMBB(private val flag: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        flag.element = false
    }
}
