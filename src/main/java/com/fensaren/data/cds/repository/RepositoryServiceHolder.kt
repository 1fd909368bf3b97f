package com.fensaren.data.cds.repository

import delivery.api.ShopDeliveryApi

/**
 * Every call throws NullPointerException, so callers never receive a ShopDeliveryApi.
 */
object RepositoryServiceHolder {
    @JvmStatic
    fun getService(holder: RepositoryServiceHolder): ShopDeliveryApi {
        throw NullPointerException()
    }
}
