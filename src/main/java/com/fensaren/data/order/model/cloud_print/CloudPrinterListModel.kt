/*
 * Keeps only the cloud printer total, which is 0 by default.
 */
package com.fensaren.data.order.model.cloud_print

data class CloudPrinterListModel(
    val total: Int = 0
)
