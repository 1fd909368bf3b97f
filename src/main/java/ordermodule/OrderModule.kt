package ordermodule

import app.data.api.OrderApi
import app.data.api.PrintApi
import com.fensaren.project_common.net.HttpClients

class OrderModule {

    /**
     * Each call creates a new PrintApi proxy (cloud printers) from the HttpClients Retrofit.
     */
    fun provideCloudPrinterApi(): PrintApi {
        return HttpClients.retrofit.create(PrintApi::class.java)
    }

    fun provideOrderApi(): OrderApi {
        return HttpClients.retrofit.create(OrderApi::class.java)
    }
}
