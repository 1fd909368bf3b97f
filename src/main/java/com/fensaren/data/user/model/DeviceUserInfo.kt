/*
 * Gson-mapped device token and user_id, each defaulting to an empty string.
 */
package com.fensaren.data.user.model

import com.google.gson.annotations.SerializedName

data class DeviceUserInfo(
    val token: String = "",
    @SerializedName("user_id")
    val userId: String = ""
)
