package com.fensaren.phone_common.model

/**
 * What the app's event buses carry: the name of the event and what goes with it.
 */
data class EventModel<T>(val event: String? = null, val data: T? = null)
