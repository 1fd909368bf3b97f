package app.service.api2

import cashdrawer.api.CashDrawerApi2
import com.fensaren.project_common.net.HttpClients

class Api2Provider {

    /**
     * The getter runs on every read, so each access calls create again.
     */
    val dataService2: CashDrawerApi2
        get() = HttpClients.retrofit.create(CashDrawerApi2::class.java)
}
