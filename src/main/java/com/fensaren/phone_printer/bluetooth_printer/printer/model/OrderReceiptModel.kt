/*
 * Pairs a receipt paper type with a copy count that stays mutable.
 */
package com.fensaren.phone_printer.bluetooth_printer.printer.model

import com.fensaren.phone_common.printer.PaperType
import java.io.Serializable

class OrderReceiptModel(
    val pagerType: PaperType,
    var quantity: Int
) : Serializable
