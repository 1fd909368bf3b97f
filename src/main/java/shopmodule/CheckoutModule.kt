package shopmodule

import api3.ShopApi
import com.fensaren.project_common.net.HttpClients

class CheckoutModule {

    /**
     * Each call creates a new ShopApi proxy from the HttpClients Retrofit.
     */
    fun provideShopApi(): ShopApi {
        return HttpClients.retrofit.create(ShopApi::class.java)
    }
}
