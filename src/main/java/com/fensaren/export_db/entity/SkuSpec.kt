/*
 * Describes one SKU spec by id and name; is_default starts false.
 */
package com.fensaren.export_db.entity

data class SkuSpec(
    var id: String = "",
    var is_default: Boolean = false,
    var name: String = "",

    )
