package crmmodule

import app.crm.api.CrmApi
import com.fensaren.project_common.net.HttpClients

class ActivityModule {

    /**
     * Each call creates a new CrmApi proxy from the HttpClients Retrofit.
     */
    fun provideCrmApi(): CrmApi {
        return HttpClients.retrofit.create(CrmApi::class.java)
    }
}
