/*
 * One extra option value; quantity defaults to 0, single_serving_quantity stays nullable.
 */
package com.fensaren.data.delivery.common.model

data class ExtraOptionValues(val id: String? = null, val name: String? = null, val quantity: Int = 0, val single_serving_quantity: Int? = null)
