/*
 * Whether cutlery is needed and how many; both may be null.
 */
package com.fensaren.data.delivery.common.model

data class CutleryModel(val is_need: Boolean? = null, val quantity: Int? = null)
