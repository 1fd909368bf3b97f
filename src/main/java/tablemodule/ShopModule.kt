package tablemodule

import com.fensaren.project_common.net.HttpClients
import tableapi.TableApi

class ShopModule {

    /**
     * Each call creates a new TableApi proxy from the HttpClients Retrofit.
     */
    fun provideTableApi(): TableApi {
        return HttpClients.retrofit.create(TableApi::class.java)
    }
}
