/*
 * Holds a nullable show flag and a nullable show time.
 */
package com.fensaren.data.shop.model

data class CdsTipsSetting(
    val is_show: Boolean?,
    val show_time: Int?,
)
