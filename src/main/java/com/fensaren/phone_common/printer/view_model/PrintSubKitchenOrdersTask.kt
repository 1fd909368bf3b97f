/*
 * Prints each kitchen's sub-kitchen orders, then a kitchen summary and a flagged kitchen print,
 * and chooses onSuccess or onFailure from four Ref.BooleanRef flags that the print callbacks write
 * and invoke reads afterwards.
 */
package com.fensaren.phone_common.printer.view_model

import kotlin.jvm.internal.Ref

class PrintSubKitchenOrdersTask(
    private val kitchenNames: List<String>,
    private val model: PrinterBaseViewModel,
    private val useJoinedNames: Boolean,
    private val tag: String,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit,
    private val subKitchenNames: List<String>
) {
    suspend operator fun invoke() {
        val flag1 = Ref.BooleanRef()
        // All SubKitchenPrintStep instances share flag2, so only the last kitchen's success or
        // failure counts.
        val flag2 = Ref.BooleanRef()
        val flag3 = Ref.BooleanRef()
        val flag4 = Ref.BooleanRef()
        for (kitchenName in kitchenNames) {
            model.printEachSubKitchen(
                { flag1.element = true },
                SubKitchenPrintStep(
                    model,
                    tag,
                    kitchenName,
                    subKitchenNames,
                    flag2
                )
            )
        }
        if (useJoinedNames) {
            val joined = kitchenNames.joinToString()
            model.printKitchenSummary(tag, joined)
        } else {
            model.printKitchenSummary(tag, "")
        }
        model.printKitchenWithFlags("kitchen", { flag3.element = true }, { flag4.element = true })
        // For example, if flag1 is unset and flag2 is true, onSuccess runs; if flag1 is set but
        // flag3 and flag4 are unset, onFailure runs.
        when {
            flag1.element && (flag3.element || flag4.element) -> onSuccess()
            !flag1.element && (flag2.element || flag4.element) -> onSuccess()
            else -> onFailure()
        }
    }

}
