/*
 * Holds mutable integer ellipse geometry: two radii, a position and rotation.
 */
package com.fensaren.data.table.model

data class EllipseConfig(
    var radius_x: Int,
    var radius_y: Int,
    var x: Int,
    var y: Int,
    var rotate: Int, //旋转角度
)
