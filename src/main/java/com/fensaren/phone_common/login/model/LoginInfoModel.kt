/*
 * Holds a username and its password together as one value.
 */
package com.fensaren.phone_common.login.model

data class LoginInfoModel(val username: String, val password: String)
