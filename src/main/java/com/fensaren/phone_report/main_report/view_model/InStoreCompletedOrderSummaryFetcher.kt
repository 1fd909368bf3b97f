/*
 * Loads the in-store completed order summary from the view model's report repository, using the
 * view model's current time range and selected shops, and returns the repository's Result
 * unchanged.
 */
package com.fensaren.phone_report.main_report.view_model

import com.fensaren.data.report.model.InStoreCompletedOrderSummary

class InStoreCompletedOrderSummaryFetcher(
    private val viewModel: NewReportViewModel
) {

    suspend fun fetch(): Result<InStoreCompletedOrderSummary> {
        val reportRepository = viewModel.reportRepository
        // Query parameters are read on every call, so each fetch uses the current filters.
        val queryParams = viewModel.getQueryParams()
        return reportRepository.inStoreCompletedOrderSummary(
            startTime = queryParams.startTimeMillis,
            endTime = queryParams.endTimeMillis,
            shopIds = queryParams.selectedShopIdList
        )
    }
}
