package app.api

import api.ApiService
import com.fensaren.project_common.net.HttpClients

/**
 * apiService calls HttpClients.retrofit.create on every read; the result is not stored here.
 */
class ApiRepository {
    // 提供外部暴露的仓库方式
    val apiService: ApiService
        get() = HttpClients.retrofit.create(ApiService::class.java)
}
