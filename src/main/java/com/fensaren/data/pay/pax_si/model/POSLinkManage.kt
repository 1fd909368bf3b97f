package com.fensaren.data.pay.pax_si.model

/**
 * The terminal's manage responses, read from the POSLink SDK response.
 */
object POSLinkManage {
    data class ManageInitResponse(
        val responseCode: String? = null,
        val responseMessage: String? = null,
        val sn: String? = null,
        val modelName: String? = null,
        val appName: String? = null,
        val appVersion: String? = null,
    )
}
