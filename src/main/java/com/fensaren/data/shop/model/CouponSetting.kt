/*
 * Holds nullable coupon letter text, picture URL, email subject and show flag.
 */
package com.fensaren.data.shop.model

data class  CouponSetting(
    val customize_letter_info: String?,
    val customize_picture_url: String?,
    val email_subject: String?,
    val show_coupon: Boolean?,
)
