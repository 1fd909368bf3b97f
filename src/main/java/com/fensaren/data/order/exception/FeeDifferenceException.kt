package com.fensaren.data.order.exception

/**
 * Keeps the amount the backend expects, so callers can show the difference.
 */
class FeeDifferenceException(val backendReceiveAmount: Long) : RuntimeException() {
}
