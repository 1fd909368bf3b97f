/*
 * A total count paired with attendance rows; both are nullable.
 */
package com.fensaren.data.report.model

data class AttendanceListModel(val total: Int? = null, val items: List<AttendanceListItemModel>? = null)
