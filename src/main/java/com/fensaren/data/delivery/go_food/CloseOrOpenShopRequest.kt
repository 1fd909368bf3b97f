/*
 * Sends the map to updateRestaurantOpenClose for the current shop id, the same call as
 * changeAcceptModelRequest.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OpenCloseModel

suspend fun DralaRelRepository.closeOrOpenShopRequest(map: Map<String, String>): OpenCloseModel {
    return api.updateRestaurantOpenClose(uuid = DralaRelUserManager.getShopId(), map)
}
