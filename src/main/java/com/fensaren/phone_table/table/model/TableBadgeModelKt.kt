/*
 * Resets a badge by setting its observable count to zero and emptying its order ID list.
 */
@file:JvmName("TableBadgeModelKt")

package com.fensaren.phone_table.table.model

fun TableBadgeModel.clear() {
    this.count.value = 0
    this.orderIdList.clear()
}
