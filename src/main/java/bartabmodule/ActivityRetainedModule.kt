package bartabmodule

import api2.BarTabApi
import com.fensaren.project_common.net.HttpClients

class ActivityRetainedModule {

    /**
     * Each call creates a new BarTabApi proxy from the HttpClients Retrofit.
     */
    fun provideBarTabApi(): BarTabApi {
        return HttpClients.retrofit.create(BarTabApi::class.java)
    }
}
