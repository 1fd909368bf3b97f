/*
 * Exposes a CashDrawerApi, built from the shared Retrofit instance on each access.
 */
package app.service.api2

import cashdrawer.api.CashDrawerApi
import com.fensaren.project_common.net.HttpClients

class Api2Provider {

    val dataService2: CashDrawerApi
        get() = HttpClients.retrofit.create(CashDrawerApi::class.java)
}
