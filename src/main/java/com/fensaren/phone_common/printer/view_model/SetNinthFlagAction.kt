/*
 * Zero-argument callback that sets its shared flag to true when invoked.
 */
package com.fensaren.phone_common.printer.view_model

import kotlin.jvm.internal.Ref

class SetNinthFlagAction(private val flag: Ref.BooleanRef) : () -> Unit{
    override fun invoke() {
        flag.element = true
    }
}
