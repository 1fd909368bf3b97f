/*
 * Holds a tax name, its rate as a string, and a discounted flag.
 */
package com.fensaren.export_db.entity

data class TaxInfo(
    var is_discounted: Boolean = false,
    var name: String = "",
    var rate: String = ""
)
