/*
 * Builds the request parameter map for a paged report query.
 */
package app.report.query

import com.fensaren.data.report.repository.ReportRepository

fun ReportRepository.buildReportParams(
    startTime: Long,
    endTime: Long,
    shopIds: List<String>,
    roleIds: List<String>? = null,
    staffIds: List<String>? = null,
    pageNum: Int = 1,
    pageSize: Int = 20,
): Map<String, Any> {
    return mutableMapOf<String, Any>().apply {
        put("start_time", startTime)
        put("end_time", endTime)
        put("shop_ids", shopIds)
        put("page_num", pageNum)
        put("page_size", pageSize)
        // Role and staff filters are left out when they are null or empty; for example, roleIds =
        // emptyList() adds no role_ids key.
        if (!roleIds.isNullOrEmpty()) put("role_ids", roleIds)
        if (!staffIds.isNullOrEmpty()) put("staff_ids", staffIds)
    }
}
