/*
 * Lazily creates one Retrofit ShopDeliveryApi from the shared HttpClients.retrofit and exposes it
 * statically.
 */
package com.fensaren.data.cds.repository

import com.fensaren.project_common.net.HttpClients
import delivery.api.ShopDeliveryApi

object RepositoryServiceHolder {
    private val shopDeliveryApi: ShopDeliveryApi by lazy { HttpClients.retrofit.create(ShopDeliveryApi::class.java) }

    @JvmStatic
    fun getService(): ShopDeliveryApi = shopDeliveryApi
}
