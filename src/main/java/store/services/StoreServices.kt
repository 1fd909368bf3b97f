/*
 * Creates a ReportApi proxy from the shared HttpClients.retrofit on each call.
 */
package store.services

import com.fensaren.project_common.net.HttpClients
import api.ReportApi

class StoreServices {
    fun getService(): ReportApi {
        return HttpClients
            .retrofit
            .create(ReportApi::class.java)
    }
}
