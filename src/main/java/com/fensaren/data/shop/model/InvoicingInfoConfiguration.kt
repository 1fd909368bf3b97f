/*
 * Wraps a single nullable SupplierInfo value under supplier_info.
 */
package com.fensaren.data.shop.model

data class InvoicingInfoConfiguration(
    val supplier_info: SupplierInfo?,
)
