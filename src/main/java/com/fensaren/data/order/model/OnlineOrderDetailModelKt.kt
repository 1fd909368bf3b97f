/*
 * String constants for who placed an order and for third-party delivery status, plus a
 * null-tolerant check of the fare version.
 */
@file:JvmName("OnlineOrderDetailModelKt")

package com.fensaren.data.order.model

// "customer"/"waiter"
const val online_order_by_customer: String = "customer"

const val online_order_by_waiter: String = "waiter"

const val third_delivery_status_pending: String = "pending"

const val third_delivery_status_dropoff: String = "dropoff"

const val third_delivery_status_pickup_complete: String = "pickup_complete"

const val third_delivery_status_canceled: String = "canceled"

const val third_delivery_status_pickup: String = "pickup"

const val third_delivery_status_delivered: String = "delivered"

const val third_delivery_status_returned: String = "returned"

/**
 * Returns false when the order, its fare or the version is null; only an exact "v2" match returns
 * true.
 */
fun OnlineOrderDetailModel?.isFeeV2(): Boolean = this?.fare?.version == "v2"
