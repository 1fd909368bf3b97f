/*
 * Wraps a nullable list of special operation rows, each with a count and an amount.
 */
package com.fensaren.data.report.model

data class SpecialOperationReportModel(val items: List<SpecialOperationReportItemModel>? = null)
