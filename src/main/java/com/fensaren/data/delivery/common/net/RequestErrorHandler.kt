/*
 * Function object that hands each ApiException to the provider's handleError, which acts only on
 * TokenInvalid.
 */
package com.fensaren.data.delivery.common.net

import com.fensaren.project_common.net.ApiException

class RequestErrorHandler(private val platform: PlatformProvider) : (ApiException) -> Unit {
    override fun invoke(p1: ApiException) {
        platform.handleError(p1)
    }
}
