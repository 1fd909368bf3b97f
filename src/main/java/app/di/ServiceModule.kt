/*
 * Builds a new PrinterWorkState on each call, and an ApiService from the shared HttpClients
 * Retrofit instance.
 */
package app.di

import api.ApiService
import com.fensaren.project_common.net.HttpClients
import printer.state.PrinterWorkState

class ServiceModule {

    fun provideLocalStore(): PrinterWorkState {
        return PrinterWorkState()
    }

    fun provideApiService(): ApiService {
        return HttpClients.retrofit.create(ApiService::class.java)
    }
}
