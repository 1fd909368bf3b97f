/*
 * Mutable integer rectangle with size, position and rotation, all required at construction.
 */
package com.fensaren.data.table.model

data class RectConfig(
    var height: Int,
    var width: Int,
    var x: Int,
    var y: Int,
    var rotate: Int
)
