package dish

import com.fensaren.data.dish.model.AllDishesModel
import com.fensaren.project_common.model.BaseModel
import lg.a_2
import lg.k_2
import lg.o_2

/**
 * listShopMenuDishes shares its path with DishApi.getAllDishes, which decodes the same response
 * into NewDishModel; keep both models compatible with that body.
 */
interface DishMenuApi {
    /**
     * 查询所有菜单菜品列表
     */
    @k_2(value = ["secret:delivery","url_key:domain_api_disoo"])
    @o_2("orderpin/dishes/b/v1/dishes/all")
    suspend fun listAllDishes(
        @a_2 params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<AllDishesModel>

    /**
     * 查询所有门店菜单
     */
    @k_2(value = ["secret:delivery","url_key:domain_api_disoo"])
    @o_2("orderpin/dishes/b/v1/shop/menu/dishes/all")
    suspend fun listShopMenuDishes(
        @a_2 params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<AllDishesModel>
}
