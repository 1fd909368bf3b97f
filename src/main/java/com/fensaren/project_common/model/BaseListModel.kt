/*
 * Gson-mapped list payload with a total and optional items; isNotEmpty is false for null or empty
 * items.
 */
package com.fensaren.project_common.model

import com.google.gson.annotations.SerializedName

data class BaseListModel<T>(
    @SerializedName("total") val total: Int, @SerializedName("items") val items: List<T>? = null
) {
    private fun isNullOrEmpty(): Boolean {
        return items.isNullOrEmpty()
    }

    fun isNotEmpty(): Boolean {
        return !isNullOrEmpty()
    }
}
