/*
 * Describes one kitchen print job: the receipt entries to print, whether every dish is printed,
 * optional product and category filters, and a remark.
 */
package com.fensaren.phone_printer.bluetooth_printer.printer.model

import java.io.Serializable

class KitchenReceiptModel(
    var id: Int = -1,
    val receiptList: List<OrderReceiptModel>,
    val isPrintAllProducts: Boolean,                // 是否打印所有的菜
    val spuList: List<String>? = null,              // 打印前厨的产品
    val categoryList: List<String>? = null,         // 打印前厨的分类
    val remark: String? = null                      //备注
) : Serializable
