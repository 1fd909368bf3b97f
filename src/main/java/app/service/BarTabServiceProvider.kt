/*
 * Creates a new DishMenuApi proxy from the shared Retrofit on each call.
 */
package app.service

import com.fensaren.project_common.net.HttpClients
import dish.DishMenuApi

class BarTabServiceProvider {
    fun getService(): DishMenuApi {
        return HttpClients.retrofit.create(DishMenuApi::class.java)
    }
}
