package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OpenStatusModel

/**
 * Shop id comes from DralaRelUserManager at call time, not from a parameter.
 */
suspend fun DralaRelRepository.requestOpenStatus(): OpenStatusModel {//是否在营业
    return api.getOpenStatus(DralaRelUserManager.getShopId())
}
