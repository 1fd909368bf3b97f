/*
 * An email address, language and shop id, each nullable with a null default.
 */
package com.fensaren.data.report.model

data class ReportPushConfigModel(val email: String? = null, val language: String? = null, val shop_id: String? = null)
