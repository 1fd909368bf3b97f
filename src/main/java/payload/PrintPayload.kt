package payload

import app.printer2.CommonPrintModel

/**
 * One print job as saved for reprinting: the built lines and where and how they were printed.
 */
data class PrintPayload(
    val list: List<CommonPrintModel> = emptyList(),
    val sn: String = "",
    val printerBrand: String = "",
    val printWidth: Int = 0,
    val printerType: String = "",
    val shopId: String = "",
    val orderId: String = "",
    val subOrderId: String = "",
    val taskType: String? = null,
    val taskCount: Int = 1,
    val printMode: String = "text",
    val printerResolution: String? = null,
    val autoWidth: Int = 0,
    val printAlias: String = "",
)
