/*
 * Wraps an email coupon setting, which may be null.
 */
package com.fensaren.data.shop.model

data class EmailSetting(val coupon_setting: CouponSetting?)
