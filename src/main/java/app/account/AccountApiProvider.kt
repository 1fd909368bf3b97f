/*
 * Builds a ShiftSettlementApi service from the shared HttpClients Retrofit instance on each call.
 */
package app.account

import app.shiftsettlement.api.ShiftSettlementApi
import com.fensaren.project_common.net.HttpClients

class AccountApiProvider {

    fun getAccountApi(): ShiftSettlementApi {
        return HttpClients.retrofit.create(ShiftSettlementApi::class.java)
    }
}
