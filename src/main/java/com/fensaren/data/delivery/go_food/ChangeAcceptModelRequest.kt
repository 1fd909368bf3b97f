/*
 * Sends the map to updateRestaurantOpenClose for the shop id read from DralaRelUserManager.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OpenCloseModel

suspend fun DralaRelRepository.changeAcceptModelRequest(map: Map<String, String>): OpenCloseModel {
    return api.updateRestaurantOpenClose(uuid = DralaRelUserManager.getShopId(), map)
}
