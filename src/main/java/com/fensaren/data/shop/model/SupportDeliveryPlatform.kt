/*
 * Describes a delivery platform's status, version support, display name and logos, with a separate
 * logo URL for the unavailable state.
 */
package com.fensaren.data.shop.model

data class SupportDeliveryPlatform(
    val is_platform_abnormal: Boolean?,
    val is_version_support: Boolean?,
    val min_support_app_version: String?,
    val platform: String?,
    val platform_logo_url: String?,
    val platform_name: String?,
    val platform_unavailable_logo_url: String?,
    val status: String?
)
