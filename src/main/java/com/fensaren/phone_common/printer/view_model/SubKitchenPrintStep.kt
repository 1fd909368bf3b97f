/*
 * Prints one kitchen's sub-kitchen order by passing the copy count, paper type, kitchen setting
 * and printer serial from its call arguments to printSubKitchenOrder.
 */
package com.fensaren.phone_common.printer.view_model

import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting
import kotlin.jvm.internal.Ref

class SubKitchenPrintStep(private val model: PrinterBaseViewModel,private val tag: String,private val kitchenName: String,private val subKitchenNames: List<String>,private val flag: Ref.BooleanRef) {
    suspend operator fun invoke(receiptSetting: ReceiptSetting, kitchenSetting: KitchenSetting,printerEntity: PrinterEntity) {
        // Success sets the shared flag and failure clears it, so each call overwrites earlier
        // results.
        model.printSubKitchenOrder(
            tag,kitchenName,receiptSetting.count,
            receiptSetting.paper_type,kitchenSetting,
            printerEntity.sn,printerEntity,subKitchenNames,
            { flag.element = true },
            { flag.element = false })
    }
}
