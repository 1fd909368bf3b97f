/*
 * Holds the order, table, bill and operator identifiers for a preparation print, all as strings.
 */
package com.fensaren.data.order.model

import java.io.Serializable

/**
 * Serializable lets an instance pass through Java serialization, and each field defaults to an
 * empty string.
 */
data class PreparationPrintModel(
    var orderId: String = "",
    var orderType: String = "",
    var subType: String = "",
    var tableId: String = "",
    var subOrderId: String = "",
    var billId: String = "",
    var extendId: String = "",
    var labelExtendId: String = "",
    var operatorId: String = "",
    var orderSource: String = "",
    var printCondition: String = ""
) : Serializable
