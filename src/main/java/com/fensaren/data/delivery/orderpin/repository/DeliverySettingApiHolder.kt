package com.fensaren.data.delivery.orderpin.repository

import api.ApiService

object DeliverySettingApiHolder {
    /**
     * Created on first use and then shared by the get and update delivery-setting handlers.
     */
    val api : ApiService by lazy { ApiServiceFactory.getApiService() }


}
