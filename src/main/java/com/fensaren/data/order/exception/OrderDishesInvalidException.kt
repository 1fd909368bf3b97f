/*
 * Unchecked exception that carries the FailedDishesItems list for the catcher to read.
 */
package com.fensaren.data.order.exception

import com.fensaren.data.order.model.confirm.FailedDishesItems

class OrderDishesInvalidException(val failedDishesItems: List<FailedDishesItems>) : RuntimeException() {
}
