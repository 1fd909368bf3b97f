/*
 * Holds a mutable canvas size; the constructor takes height before width.
 */
package com.fensaren.data.table.model

data class Canvas(
    var height: Int,
    var width: Int
)
