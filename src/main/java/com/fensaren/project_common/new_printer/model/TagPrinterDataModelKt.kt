/*
 * Sets the JVM class name, so Java callers reach this function as
 * TagPrinterDataModelKt.getTagPrintTestData.
 */
@file:JvmName("TagPrinterDataModelKt")

package com.fensaren.project_common.new_printer.model

import app.format.MoneyFormatter

/**
 * Builds a fixed sample label for test prints; only feed length, width and QR inclusion vary, the
 * order time is read at each call, and no QR leaves the code empty.
 */
fun getTagPrintTestData(
    feedLength: Int,
    printWidth: Int,
    isPrintQrCode: Boolean
) =
    TagPrinterDataModel(
        pickUpCode = "#0001",
        dishQuantity = 1,
        dishName = "Product name",
        spec = "Option1 / Option2 / Option3 / Option4 / Option5 / Option6",
        dishNo = 1,
        amount = MoneyFormatter.formatWithSymbol(5500L),
        orderType = "Pickup",
        orderTime = System.currentTimeMillis(),
        qrCode = if (isPrintQrCode) {
            "0046|P001|S001,T001,B001|"
        }else ""
        , feedLength = feedLength, printWidth = printWidth
    )
