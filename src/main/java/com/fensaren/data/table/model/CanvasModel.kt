/*
 * Holds an immutable canvas size; the constructor takes width before height.
 */
package com.fensaren.data.table.model

data class CanvasModel(
    val width: Int,
    val height: Int,
)
