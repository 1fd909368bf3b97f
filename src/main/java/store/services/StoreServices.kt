package store.services

import com.fensaren.project_common.net.HttpClients
import store.api.ReportApi

/**
 * Creates ReportApi from the shared HttpClients instance on every call; no instance is kept.
 */
class StoreServices {
    fun getService(): ReportApi {
        return HttpClients
            .instance
            .create(ReportApi::class.java)
    }
}
