/*
 * Declares two Retrofit suspend POST endpoints that return dish lists as AllDishesModel, one for
 * all menu dishes and one for the shop menu. The shop-menu path is the same one
 * DishApi.getAllDishes calls, yet here the response is read into a different model type.
 */
package dish

import com.fensaren.data.dish.model.AllDishesModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface DishMenuApi {
    /**
     * 查询所有菜单菜品列表
     */
    @Headers(value = ["secret:delivery","url_key:domain_api_disoo"])
    @POST("orderpin/dishes/b/v1/dishes/all")
    suspend fun listAllDishes(
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<AllDishesModel>

    /**
     * 查询所有门店菜单
     */
    @Headers(value = ["secret:delivery","url_key:domain_api_disoo"])
    @POST("orderpin/dishes/b/v1/shop/menu/dishes/all")
    suspend fun listShopMenuDishes(
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<AllDishesModel>
}
