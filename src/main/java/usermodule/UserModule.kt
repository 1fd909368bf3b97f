package usermodule

import app.user.api.UserPermissionApi
import com.fensaren.project_common.net.HttpClients

class UserModule {

    /**
     * Each call creates a new UserPermissionApi proxy from the HttpClients Retrofit.
     */
    fun provideUserApi(): UserPermissionApi {
        return HttpClients.retrofit.create(UserPermissionApi::class.java)
    }
}
