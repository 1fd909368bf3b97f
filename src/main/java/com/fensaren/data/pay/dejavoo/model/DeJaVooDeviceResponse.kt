package com.fensaren.data.pay.dejavoo.model

/** The payment app's device reply; data holds the device as a JSON string. */
data class DeJaVooDeviceResponse(val data: String? = null)
