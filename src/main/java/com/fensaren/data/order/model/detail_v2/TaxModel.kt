package com.fensaren.data.order.model.detail_v2

import java.io.Serializable

/**
 * The tax on a fee or additional cost. Serializable, since the models that hold it are.
 */
data class TaxModel(
    val name: String? = null,
    val rate: String? = null,
    val amount: Long? = null,
    val payable_amount: Long? = null,
    val exempt_amount: Long? = null,
    val is_discounted: Boolean? = null
) : Serializable
