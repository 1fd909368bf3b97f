/*
 * Builds the default auto-print setting for three modes from pairs of a condition name and the
 * receipt names printed under it.
 */
package com.fensaren.data.printer.print.bluetooth.model

/** Auto-print settings used until the shop saves its own; each access gives a fresh copy. */
object DefaultSettingClass {
    /**
     * Each receipt name becomes an entry with is_open true, in argument order;
     * condition("checkout", "checkout", "preparation") gives two open receipts.
     */
    private fun condition(name: String, vararg receipts: String) =
        AutoPrintConditionModel(name, receipts.map { AutoPrintReceiptModel(it, true) })

    val eatAfterPayDefault: AutoPrintModel
        get() = AutoPrintModel(mutableListOf(condition("checkout", "checkout", "preparation"), condition("refund", "refund")))

    val eatBeforePayDefault: AutoPrintModel
        get() = AutoPrintModel(mutableListOf(condition("place_order", "order", "preparation"), condition("add_dish", "preparation"),
            condition("remove_dish", "remove_dish_receipt"), condition("checkout", "checkout"), condition("refund", "refund")))

    val eMenuDefault: AutoPrintModel
        get() = AutoPrintModel(mutableListOf(condition("place_order", "order", "preparation"), condition("add_dish", "preparation")))
}
