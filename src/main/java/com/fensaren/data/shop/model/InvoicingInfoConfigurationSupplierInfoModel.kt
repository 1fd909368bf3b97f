/*
 * Holds just a nullable name, used as supplier_info in InvoicingInfoConfigurationModel.
 */
package com.fensaren.data.shop.model

data class InvoicingInfoConfigurationSupplierInfoModel(
    val name: String?,
)
