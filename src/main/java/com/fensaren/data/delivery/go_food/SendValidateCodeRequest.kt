/*
 * Calls requestLogin with the params on the caller's dispatcher, with no IO switch, returning the
 * wrapped validate model.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.DralaRelBaseModel
import com.fensaren.data.delivery.go_food.model.DralaRelValidateModel

suspend fun sendValidateCode(repository: DralaRelRepository, params: Map<String, Any>): DralaRelBaseModel<DralaRelValidateModel> {
    return repository.api.requestLogin(params)
}
