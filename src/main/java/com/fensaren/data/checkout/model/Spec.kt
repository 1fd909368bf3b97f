/*
 * Serializable id and name pair whose Gson keys match the property names.
 */
package com.fensaren.data.checkout.model

import java.io.Serializable
import com.google.gson.annotations.SerializedName

data class Spec(
    @SerializedName("id") var id: String = "",
    @SerializedName("name") var name: String = ""
) : Serializable
