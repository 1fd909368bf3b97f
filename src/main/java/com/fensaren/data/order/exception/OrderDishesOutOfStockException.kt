/*
 * Unchecked exception holding a FailedDishesItems list, set apart from OrderDishesInvalidException
 * only by its type.
 */
package com.fensaren.data.order.exception

import com.fensaren.data.order.model.confirm.FailedDishesItems

class OrderDishesOutOfStockException(val failedDishesItems: List<FailedDishesItems>) : RuntimeException() {
}
