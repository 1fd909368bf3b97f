/*
 * Loads in-store order details for the view model's current time range and shops, passes a
 * successful result to the view model, then returns the Result either way.
 */
package com.fensaren.phone_report.main_report.view_model

import com.fensaren.data.report.model.InStoreOrderDetailModel

class InStoreOrderDetailFetcher(private val viewModel: NewReportViewModel) {

    suspend fun fetch(): Result<InStoreOrderDetailModel> {
        val reportRepository = viewModel.reportRepository
        val queryParams = viewModel.getQueryParams()
        val result = reportRepository.getInStoreOrderDetail(
            startTime = queryParams.startTimeMillis,
            endTime = queryParams.endTimeMillis,
            shopIds = queryParams.selectedShopIdList
        )
        // Failures skip the callback, so getOrThrow cannot throw here.
        if (result.isSuccess) {
            viewModel.onInStoreOrderDetail(result.getOrThrow())
        }
        return result
    }
}
