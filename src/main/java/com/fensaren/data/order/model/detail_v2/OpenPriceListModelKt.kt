/*
 * Extensions that turn an ExtraValuesModel's two quantity fields into one count or a display
 * suffix; JvmName names their Java class.
 */
@file:JvmName("OpenPriceListModelKt")

package com.fensaren.data.order.model.detail_v2

/**
 * single_serving_quantity wins whenever it is set; if both are null the result is 1.
 */
fun ExtraValuesModel.getQuantity(): Int {
    return single_serving_quantity ?: quantity ?: 1
}

val ExtraValuesModel.quantityString: String
    get() {
        // Both null gives "", not 1; single_serving_quantity 1 with quantity 5 also gives "".
        if(single_serving_quantity !=null){
            return if(single_serving_quantity!! > 1) {
                " ×${single_serving_quantity}"
            } else {
                ""
            }
        } else {
            return if(quantity != null){
                if(quantity!! > 1) {
                    " ×${quantity}"
                } else {
                    ""
                }
            } else {
                ""
            }
        }
    }
