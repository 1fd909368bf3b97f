/*
 * Calls requestToken directly, without switching to IO, so it runs on the caller's dispatcher.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.DralaRelCheckValidateModel

suspend fun refreshTokenRequest(repository: DralaRelRepository, params: Map<String, Any>): DralaRelCheckValidateModel<Any> {
    return repository.api.requestToken(params)
}
