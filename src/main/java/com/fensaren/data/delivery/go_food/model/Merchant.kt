/*
 * Holds a merchant's contact, outlet and area details as strings, each defaulting to empty rather
 * than null.
 */
package com.fensaren.data.delivery.go_food.model

/**
 * Every property has a default, so the class can be built with no arguments; outlet_coordinates
 * stays a single unparsed string.
 */
data class Merchant(
    var country_code: String = "",
    var email: String = "",
    var id: String = "",
    var kyc_status: String = "",
    var outlet_address: String = "",
    var outlet_coordinates: String = "",
    var outlet_name: String = "",
    var phone: String = "",
    var service_area: String = "",
    var timezone: String = ""
)
