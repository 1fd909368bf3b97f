/*
 * Exposes a UserAuthApi, built from the shared Retrofit instance on each access.
 */
package app.service.api3

import com.fensaren.project_common.net.HttpClients
import user.api.UserAuthApi

class Api3Provider {

    val dataService3: UserAuthApi
        get() = HttpClients.retrofit.create(UserAuthApi::class.java)
}
