/*
 * For each item in a generated table-code model, prints the item's first table code on the shop's
 * universal receipt printers, then asks the table repository to update that code's status. The
 * printer helper calls a per-printer lambda that fetches the code map and the
 * "temporary_table_code" template detail, then prints them. Two flags set by the helper's other
 * lambdas decide whether a failed status update raises the error state.
 */
package com.fensaren.phone_order.place_order.view_model

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.phone_order.R
import app.printer2.CommonTemplate
import printer2.PrinterHelper

internal suspend fun PlaceOrderViewModel.printTemporaryCodeJob(model: GenerateTableCodeModel) {
    // A null item list does nothing; the flags live outside the loop, so once set they stay set
    // for later items.
    model.items?.let { items ->
        var failed = false
        var succeeded = false
        for (item in items) {
            // Only the first code is used; a missing list gives an empty code instead of skipping
            // the item.
            val code = item.table_code_list?.firstOrNull()?.code.orEmpty()
            // Applied language first, then the app context language, then "en".
            val lang = (LanguageUtils.getAppliedLanguage() ?: LanguageUtils.getAppContextLanguage())?.language ?: "en"
            printingState.value = true
            PrinterHelper.getPrintCount(
                "temporary_table_code",
                printerRepository.getUniversalReceiptPrinters(currentUser?.shopId.orEmpty()),
                true,
                null,
                {
                    failed = true
                },
                {
                    succeeded = true
                },
                // The printer passes its own string argument; the captured table code is used instead
                { count: Int, _: String, printer: PrinterEntity, printSetting: KitchenSetting? ->
                    val result = tableRepository.queryTableCodeMap(code, lang, currentUser?.shopId.orEmpty())
                    // On failure, a toast is shown and nothing is printed for this printer.
                    if (result.isFailure) {
                        ToastUtils.showShort(R.string.common_fail)
                    }
                    if (result.isSuccess) {
                        result.getOrThrow().let { data ->
                            val detail =
                                printerRepository.queryReceiptsTemplateDetail(currentUser?.shopId.orEmpty(), "temporary_table_code")
                            if (detail.isSuccess) {
                                CommonTemplate.printTemplate(
                                    printerRepository, count, emptyMap(), detail.getOrThrow(), printer, printSetting, listOf(data))
                            }
                            if (detail.isFailure) {
                                ToastUtils.showShort(R.string.common_fail)
                            }
                        }
                    }
                }
            )
            // Runs after the print call whatever the print outcome was.
            val result = tableRepository.updateTableCodeStatus(currentUser?.shopId.orEmpty(), code)
            if (result.isSuccess) {
                ToastUtils.showShort(R.string.printing)
            }
            // The error state is raised only when the update fails after either lambda has fired.
            if (result.isFailure && (succeeded || failed)) {
                errorState.value = true
            }
        }
    }
}
