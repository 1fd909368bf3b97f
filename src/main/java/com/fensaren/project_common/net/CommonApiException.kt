/*
 * Common exception with a message and code, optionally derived through ApiException.from.
 */
package com.fensaren.project_common.net

class CommonApiException(override val msg: String? = "", val code: Int = -1): CommonException(msg) {
    constructor(e: Throwable) : this(ApiException.from(e).message, ApiException.from(e).code)
}
