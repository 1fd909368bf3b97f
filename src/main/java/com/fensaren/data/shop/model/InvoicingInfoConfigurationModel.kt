/*
 * Mirrors InvoicingInfoConfiguration, but types supplier_info as
 * InvoicingInfoConfigurationSupplierInfoModel.
 */
package com.fensaren.data.shop.model

data class InvoicingInfoConfigurationModel(
    val supplier_info: InvoicingInfoConfigurationSupplierInfoModel?,
)
