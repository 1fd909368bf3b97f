package app.api

import app.service.ApiService
import com.fensaren.project_common.net.HttpClients

/**
 * apiService calls HttpClients.instance.create on every read; the result is not stored here.
 */
class ApiRepository {
    // 提供外部暴露的仓库方式
    val apiService: ApiService
        get() = HttpClients.instance.create(ApiService::class.java)
}
