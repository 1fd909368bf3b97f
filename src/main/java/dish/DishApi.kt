package dish

import com.fensaren.data.dish.model.AllExtraOptionModel
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.dish.model.DishUpdateStockModel
import com.fensaren.export_db.entity.NewDishModel
import com.fensaren.export_db.entity.TTLModel
import com.fensaren.project_common.model.BaseModel
import lg.a_2
import lg.f_2
import lg.k_2
import lg.o_2
import lg.s_2

/**
 * Every endpoint here uses the delivery secret, not the merchant one used by FenveTixApi.
 * getAllDishes posts to the same path as DishMenuApi.listShopMenuDishes but decodes the body as
 * NewDishModel instead of AllDishesModel, so a change to that response affects both.
 * updateDishStock is the only call here that takes a typed body instead of a Map.
 */
interface DishApi {
    /**
     * 获取所有菜品
     */
    @k_2(value = ["secret:delivery","url_key:domain_api_disoo"])
    @o_2("orderpin/dishes/b/v1/shop/menu/dishes/all")
    suspend fun getAllDishes(
        @a_2 params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<NewDishModel>
    
    /**
     * 仅获取商家菜品TTL
     */
    @k_2(value = ["secret:delivery","url_key:domain_api_disoo"])
    @o_2("orderpin/dishes/b/v1/shop/menu/dishes/next_update_ttl")
    suspend fun getNextUpdateTtl(
        @a_2 params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<TTLModel>
    
    /**
     * 更新菜品库存
     */
    @k_2(value = ["secret:delivery","url_key:domain_api_disoo"])
    @o_2("orderpin/dishes/v1/stock/update_batch")
    suspend fun updateDishStock(
        @a_2 params: DishUpdateStockModel
    ): BaseModel<Any>
    
    /**
     * 获取额外选项列表
     */
    @k_2(value = ["secret:delivery","url_key:domain_api_disoo"])
    @o_2("orderpin/dishes/b/v1/extra_option/order/list")
    suspend fun listExtraOptions(
        @a_2 params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<AllExtraOptionModel>

    /**
     * 查询菜品设定信息
     */
    @k_2(value = ["secret:delivery","url_key:domain_api_disoo"])
    @f_2("orderpin/merchant_operation/v1/op_dishes_setting/{shop_id}")
    suspend fun getDishSetting(
        @s_2("shop_id") shopId: String
    ): BaseModel<DishSettingModel>

    /**
     * 更新菜品设定信息
     */
    @k_2(value = ["secret:delivery","url_key:domain_api_disoo"])
    @o_2("orderpin/merchant_operation/v1/op_dishes_setting/update")
    suspend fun updateDishSetting(
        @a_2 params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<Any>
}
