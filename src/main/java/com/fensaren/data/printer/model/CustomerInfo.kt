/*
 * Wraps a CustomerInfoFlag as status, defaulting to a freshly built flag set.
 */
package com.fensaren.data.printer.model

data class CustomerInfo(
    var status: CustomerInfoFlag = CustomerInfoFlag(),
)
