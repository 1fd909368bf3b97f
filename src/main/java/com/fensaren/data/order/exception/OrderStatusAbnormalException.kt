/*
 * Unchecked exception with an optional msg, null by default and not passed on as the inherited
 * message.
 */
package com.fensaren.data.order.exception

class OrderStatusAbnormalException(val msg: String? = null) : RuntimeException() {
}
