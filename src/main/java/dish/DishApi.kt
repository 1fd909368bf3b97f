/*
 * Declares Retrofit suspend endpoints for a shop's dish data: fetching the full menu or only its
 * next-update TTL, batch-updating stock, listing extra options, and reading or updating dish
 * settings. Every call carries the same two static headers and returns its payload wrapped in
 * BaseModel. Request bodies are either typed models or loose string-keyed maps that the caller
 * fills.
 */
package dish

import com.fensaren.data.dish.model.AllExtraOptionModel
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.dish.model.DishUpdateStockModel
import com.fensaren.export_db.entity.NewDishModel
import com.fensaren.export_db.entity.TTLModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface DishApi {
    /**
     * 获取所有菜品
     */
    @Headers(value = ["secret:delivery","url_key:domain_api_disoo"])
    @POST("orderpin/dishes/b/v1/shop/menu/dishes/all")
    suspend fun getAllDishes(
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<NewDishModel>
    
    /**
     * 仅获取商家菜品TTL
     */
    @Headers(value = ["secret:delivery","url_key:domain_api_disoo"])
    @POST("orderpin/dishes/b/v1/shop/menu/dishes/next_update_ttl")
    suspend fun getNextUpdateTtl(
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<TTLModel>
    
    /**
     * 更新菜品库存
     */
    @Headers(value = ["secret:delivery","url_key:domain_api_disoo"])
    @POST("orderpin/dishes/v1/stock/update_batch")
    suspend fun updateDishStock(
        @Body params: DishUpdateStockModel
    ): BaseModel<Any>
    
    /**
     * 获取额外选项列表
     */
    @Headers(value = ["secret:delivery","url_key:domain_api_disoo"])
    @POST("orderpin/dishes/b/v1/extra_option/order/list")
    suspend fun listExtraOptions(
        @Body params: Map<String, @JvmSuppressWildcards Any?>
    ): BaseModel<AllExtraOptionModel>

    /**
     * 查询菜品设定信息
     */
    @Headers(value = ["secret:delivery","url_key:domain_api_disoo"])
    @GET("orderpin/merchant_operation/v1/op_dishes_setting/{shop_id}")
    suspend fun getDishSetting(
        @Path("shop_id") shopId: String
    ): BaseModel<DishSettingModel>

    /**
     * 更新菜品设定信息
     */
    @Headers(value = ["secret:delivery","url_key:domain_api_disoo"])
    @POST("orderpin/merchant_operation/v1/op_dishes_setting/update")
    suspend fun updateDishSetting(
        @Body params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<Any>
}
