/*
 * Mutable email and push rule; both are nullable and default to empty strings.
 */
package com.fensaren.data.shop.model

data class ReportPushSettingModel(var email: String? = "", var push_rule: String? = "")
