/*
 * Holds one data sample: a Long amount, an Int quantity and a Long timestamp.
 */
package com.fensaren.phone_report.curve_chart.model

data class CurveModel(val amount: Long, val quantity: Int, val timeStamp: Long)
