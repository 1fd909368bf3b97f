/*
 * A driver's name and phone, each null when not given.
 */
package com.fensaren.data.delivery.common.model

data class DriverModel(val name: String? = null, val phone: String? = null)
