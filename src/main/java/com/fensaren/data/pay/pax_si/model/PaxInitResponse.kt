/*
 * Immutable five-string record; equality and copy come from the data class.
 */
package com.fensaren.data.pay.pax_si.model

data class PaxInitResponse(
    val sn: String,
    val name: String,
    val model: String,
    val appName: String,
    val appVersion: String
)
