package com.fensaren.data.order.exception

/**
 * Unchecked exception that carries no data, so catchers tell it apart by type alone.
 */
class PayingBillAddDishException : RuntimeException() {
}
