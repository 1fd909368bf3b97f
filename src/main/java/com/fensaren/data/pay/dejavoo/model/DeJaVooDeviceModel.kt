package com.fensaren.data.pay.dejavoo.model

/** The terminal behind the payment app: its TPN and device model. */
data class DeJaVooDeviceModel(val tpn: String? = null, val model: String? = null)
