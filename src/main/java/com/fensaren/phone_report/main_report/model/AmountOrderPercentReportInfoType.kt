package com.fensaren.phone_report.main_report.model

/** What a percentage line of a report measures. */
enum class AmountOrderPercentReportInfoType { Amount, Order, Percent }
