/*
 * Creates an ApiService implementation from the shared HttpClients Retrofit instance on every
 * call.
 */
package app.billing

import api.ApiService
import com.fensaren.project_common.net.HttpClients

class BillingApiProvider {

    fun getBillingApi(): ApiService {
        return HttpClients.retrofit.create(ApiService::class.java)
    }
}
