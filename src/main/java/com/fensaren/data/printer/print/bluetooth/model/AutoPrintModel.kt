package com.fensaren.data.printer.print.bluetooth.model

/** Local auto-print setting: for each print condition (name), the receipts printed and whether each is on. */
data class AutoPrintModel(val auto_print_conditions: MutableList<AutoPrintConditionModel> = mutableListOf())

data class AutoPrintConditionModel(val name: String, val print_receipts: List<AutoPrintReceiptModel>)

data class AutoPrintReceiptModel(val name: String, val is_open: Boolean)
