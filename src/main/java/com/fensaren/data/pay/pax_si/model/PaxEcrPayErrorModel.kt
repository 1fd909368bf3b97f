/*
 * Holds an error's title and message, plus optional no, yes and exit callbacks that are each null
 * by default.
 */
package com.fensaren.data.pay.pax_si.model

data class PaxEcrPayErrorModel(
    val title: String,
    val message: String,
    val onNo: (() -> Unit)? = null,
    val onYes: (() -> Unit)? = null,
    val onExit: (() -> Unit)? = null,
)
