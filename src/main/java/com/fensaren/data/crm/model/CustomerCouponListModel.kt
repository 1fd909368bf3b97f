/*
 * Serializable holder of three nullable Longs with no defaults, so all must be passed at
 * construction.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

data class CustomerCouponListModel (var expired_time: Long?, var used_count : Long?, var valid_count: Long?): Serializable{
}
