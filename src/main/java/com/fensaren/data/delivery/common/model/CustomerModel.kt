/*
 * Immutable value holding a customer's optional name and phone number.
 */
package com.fensaren.data.delivery.common.model

/**
 * Both fields default to null, so CustomerModel() is valid.
 */
data class CustomerModel(val name: String? = null, val phone: String? = null)
