/*
 * Out-of-stock item whose uuid comes from DralaRelUserManager.newUuid for each new instance unless
 * one is passed in.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.go_food.DralaRelUserManager

data class OutOfStockItem(
    var id: String ="",
    var uuid :String = DralaRelUserManager.newUuid()
)
