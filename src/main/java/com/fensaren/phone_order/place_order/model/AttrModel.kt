package com.fensaren.phone_order.place_order.model

/** One chosen attribute of a dish as the selector lists it: its name and, for a paid need, its price. */
data class AttrModel(
    val name: String,
    val price: String? = null,
)
