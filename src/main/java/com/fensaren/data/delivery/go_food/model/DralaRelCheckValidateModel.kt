/*
 * Token response whose success comes from the access token, not from the inherited flag.
 */
package com.fensaren.data.delivery.go_food.model

class DralaRelCheckValidateModel<T>(
    var access_token: String? = "",
    var refresh_token: String? = null,
    var dbl_enabled: Boolean? = false
) : DralaRelBaseModel<T>() {
    override fun getResultData(): T? {
        return null
    }

    /**
     * The default empty token counts as failure, as does null.
     */
    override fun success(): Boolean {
        return !access_token.isNullOrEmpty()
    }
}
