package com.fensaren.data.order.exception

/**
 * Unchecked exception with no fields or message, matched by catchers on its type alone.
 */
class SmsQuotaErrorException: RuntimeException() {
}
