/*
 * Holds a user's identity, contact fields, role names and hashes; permissions stay a raw
 * JSONObject, null by default.
 */
package com.fensaren.data.delivery.go_food.model

import org.json.JSONObject

data class User(
    var email: String = "",
    var full_name: String = "",
    var id: String = "",
    var permissions: JSONObject?  = null,
    var phone: String = "",
    var roles: List<String> = emptyList(),
    var user_id_hash: String = "",
    var user_phone_hash: String = ""
)
