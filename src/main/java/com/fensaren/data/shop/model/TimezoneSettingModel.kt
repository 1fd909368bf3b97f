/*
 * Describes a timezone by text description, offset and zone name, each a nullable string.
 */
package com.fensaren.data.shop.model

data class TimezoneSettingModel (
    val desc: String?,
    val offset: String?,
    val timezone: String?
)
