/*
 * Time filter choices that ReportFilterTimeStateModel.range turns into millisecond spans.
 */
package com.fensaren.phone_report.main_report.model

enum class ReportFilterTimeType { Today, Yesterday, Week, Month, Custom }
