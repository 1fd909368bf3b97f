package com.fensaren.phone_common.model

/**
 * What the app's event buses carry: the name of the event and what goes with it. Each one is an event of
 * its own, so a flow that holds the last one still passes on the next one of the same name.
 */
class EventModel<T>(val event: String? = null, val data: T? = null)
