/*
 * Holds max_choose and min_choose, both 0 by default; it carries no Room annotation.
 */
package com.fensaren.export_db.entity

data class ChooseLimit(
    var max_choose: Int = 0,
    var min_choose: Int = 0
)
