/*
 * An unchecked exception with no fields; only its type carries meaning.
 */
package com.fensaren.data.order.exception

class OngoingMixPaidOrderNotSupportCancelException : RuntimeException() {
}
