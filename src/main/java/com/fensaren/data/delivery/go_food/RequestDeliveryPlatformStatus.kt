package com.fensaren.data.delivery.go_food

import app.format.AppRuntimeConfig
import com.fensaren.data.delivery.go_food.model.DeliveryPlatformStatusModel
import com.fensaren.project_common.model.BaseModel

//请求平台对接状态
suspend fun DralaRelRepository.requestDeliveryPlatformStatus():
        BaseModel<DeliveryPlatformStatusModel> = api.getPlatformServiceStatus(AppRuntimeConfig.countryCode)
