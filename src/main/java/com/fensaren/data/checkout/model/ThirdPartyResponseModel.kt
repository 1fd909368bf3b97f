/*
 * Holds five non-null response strings, each empty when not supplied.
 */
package com.fensaren.data.checkout.model

data class ThirdPartyResponseModel(
    val status_code : String = "",
    val host_response_code : String = "",
    val host_response_message : String = "",
    val message : String = "",
    val detailed_message : String = ""
)
