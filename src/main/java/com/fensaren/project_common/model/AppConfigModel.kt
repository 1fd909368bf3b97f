/*
 * Gson-mapped app configuration: country code, currency, default language code, locate and
 * telephone code strings.
 */
package com.fensaren.project_common.model

import com.google.gson.annotations.SerializedName

data class AppConfigModel(
    @SerializedName("country_code")
    val countryCode: String,
    val currency: String,
    @SerializedName("default_language_code")
    val defaultLanguageCode: String,
    val locate: String,
    val telephoneCode: String
)
