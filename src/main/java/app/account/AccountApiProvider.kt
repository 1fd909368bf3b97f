package app.account

import app.galneza.api.GalneZaApi
import com.fensaren.project_common.net.HttpClients

class AccountApiProvider {

    /**
     * Each call creates a new GalneZaApi proxy from the HttpClients Retrofit.
     */
    fun getAccountApi(): GalneZaApi {
        return HttpClients.retrofit.create(GalneZaApi::class.java)
    }
}
