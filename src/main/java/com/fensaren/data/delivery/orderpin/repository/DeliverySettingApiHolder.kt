/*
 * Lazily creates one shared ApiService from the common Retrofit client on first access.
 */
package com.fensaren.data.delivery.orderpin.repository

import api.ApiService
import com.fensaren.project_common.net.HttpClients

object DeliverySettingApiHolder {
    val api : ApiService by lazy { HttpClients.retrofit.create(ApiService::class.java) }


}
