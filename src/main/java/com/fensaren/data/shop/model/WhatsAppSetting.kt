/*
 * Immutable data holder for WhatsApp settings, where every property is nullable.
 */
package com.fensaren.data.shop.model

data class WhatsAppSetting(
    val banner_image: String?,
    val default_copy: String?,
    val is_prompt: Boolean?,
    val link: String?,
    val pop_up_image: String?
)
