/*
 * Creates the Retrofit proxy for DishApi from HttpClients.retrofit; the static companion function
 * lets Java call it without an instance.
 */
package com.fensaren.data.dish.repository

import androidx.compose.runtime.internal.StabilityInferred
import dish.DishApi
import com.fensaren.project_common.net.HttpClients

@StabilityInferred(parameters = 0)
class DishApiProvider {
    companion object {
        @JvmStatic
        fun provideApi(provider: DishApiProvider? = null): DishApi {
            return HttpClients.retrofit.create(DishApi::class.java)
        }
    }
}
