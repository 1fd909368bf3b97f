/*
 * Holds a login token and user, with the JSON "data" key mapped to user.
 */
package com.fensaren.data.user.model

import com.google.gson.annotations.SerializedName

data class UserInfo(
  var token: String,
  @SerializedName("data")
  var user: User,
  //商家是否支持pin码登录
  val shop_support_pin_code_login: Boolean? = false
)
