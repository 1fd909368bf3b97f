/*
 * Wraps dish categories and a nullable next_update_ttl that has no default value.
 */
package com.fensaren.export_db.entity

data class NewDishModel (
    var items: List<NewDishCategoryEntity> = listOf(),
    var next_update_ttl: Long?,
)
