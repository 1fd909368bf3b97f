/*
 * Serializable, mutable holder for a customer's current point balance, which may be null.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

data class CustomerPointInfoModel(
    var current_point: Long?,
) : Serializable
