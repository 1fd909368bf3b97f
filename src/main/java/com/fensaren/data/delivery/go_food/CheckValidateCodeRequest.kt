/*
 * Passes the map unchanged to requestTokenRefresh and returns its DralaRelCheckValidateModel
 * result.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.DralaRelCheckValidateModel

//授权
suspend fun DralaRelRepository.checkValidateCodeRequest(map: Map<String, String>):
        DralaRelCheckValidateModel<Any> {
    return api.requestTokenRefresh(map)
}
