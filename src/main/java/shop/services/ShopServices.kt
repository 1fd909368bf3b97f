package shop.services

import com.fensaren.project_common.net.HttpClients
import shop.api.ShopApi
import shop.api.ShopSettingsApi

/**
 * Each call asks the shared HttpClients instance to create the interface again; nothing is cached
 * here.
 */
class ShopServices {
    fun getPrimaryService(): ShopApi {
        return HttpClients
            .instance
            .create(ShopApi::class.java)
    }

    fun getSecondaryService(): ShopSettingsApi {
        return HttpClients
            .instance
            .create(ShopSettingsApi::class.java)
    }
}
