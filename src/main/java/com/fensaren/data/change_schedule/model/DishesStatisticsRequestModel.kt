/*
 * Mutable query parameters whose defaults ask for page 1 with 20 items per page and zero time
 * bounds.
 */
package com.fensaren.data.change_schedule.model

data class DishesStatisticsRequestModel(
    var status: String = "",
    var shopId: String = "",
    var shiftId: String = "",
    var pageNum: Int = 1,
    var pageSize: Int = 20,
    var startAt: Long = 0,
    var endAt: Long = 0,
)
