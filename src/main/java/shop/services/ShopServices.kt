/*
 * Builds Retrofit proxies for ShopApi and ShopSettingsApi from the shared HttpClients.retrofit
 * instance, creating a new proxy on every call.
 */
package shop.services

import com.fensaren.project_common.net.HttpClients
import api.ShopApi
import api.ShopSettingsApi

class ShopServices {
    fun getPrimaryService(): ShopApi {
        return HttpClients
            .retrofit
            .create(ShopApi::class.java)
    }

    fun getSecondaryService(): ShopSettingsApi {
        return HttpClients
            .retrofit
            .create(ShopSettingsApi::class.java)
    }
}
