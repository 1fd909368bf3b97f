/*
 * Groups order timestamps; only duration may be null, though it defaults to zero.
 */
package com.fensaren.data.order.model.detail_v2

data class TimeInfo(
    var create_at: Long = 0L,
    var duration: Long? = 0L,
    var update_at: Long = 0L
)
