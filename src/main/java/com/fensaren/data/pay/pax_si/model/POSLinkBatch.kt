package com.fensaren.data.pay.pax_si.model

/**
 * The terminal's batch responses, read from the POSLink SDK response.
 */
object POSLinkBatch {
    data class BatchBatchCloseResponse(
        val responseCode: String? = null,
        val responseMessage: String? = null,
        val totalAmount: TotalAmount? = null,
    )

    /** Amounts of the closed batch, in cents, as the terminal reports them. */
    data class TotalAmount(
        val creditAmount: String? = null,
    )
}
