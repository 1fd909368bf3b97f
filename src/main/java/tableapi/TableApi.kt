package tableapi

import com.fensaren.data.table.model.ChangeTableResultModel
import com.fensaren.data.table.model.DishRefundResultModel
import com.fensaren.data.table.model.EmptyTableListModel
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.data.table.model.NonTableListModel
import com.fensaren.data.table.model.PhoneTableDetailModel
import com.fensaren.data.table.model.TableCodeModel
import com.fensaren.data.table.model.TableFilterGroupListModel
import com.fensaren.data.table.model.TableGroupStatusListModel
import com.fensaren.data.table.model.TableListModel
import com.fensaren.data.table.model.TableSimpleInfoModel
import com.fensaren.data.table.model.TableStatusListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Tables, table groups, table codes and the table order. Every path here is relative, with no
 * leading slash, so Retrofit resolves it against the base URL of the instance that creates this
 * interface.
 */
interface TableApi {
    //桌台分页列表
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/list")
    suspend fun getTableList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<TableListModel>

    //桌台列表（不分页）
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/all/list")
    suspend fun getTableListNoPaging(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<TableListModel>

    //桌台分组列表
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table_group/list")
    suspend fun getTableFilterGroupList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<TableFilterGroupListModel>

    //桌台分组状态统计
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/table/b/v1/table_group/status/list")
    suspend fun getTableGroupStatusList(@Query("shop_id") shopId: String): BaseModel<TableGroupStatusListModel>

    //全部空桌
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/empty/list")
    suspend fun queryAllEmptyTableList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<EmptyTableListModel>

    //桌台状态数量
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/table/b/v1/table/status/count")
    suspend fun queryStatusCount(@Query("shop_id") shopId: String): BaseModel<TableStatusListModel>

    //扫码查桌台简要信息
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/simple_info")
    suspend fun queryTableSimpleInfo(@Body requestBody: Map<String, @JvmSuppressWildcards Any?>): BaseModel<TableSimpleInfoModel>

    //非桌台布局元素
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/layout/non_table_item/list")
    suspend fun getLayoutNonTableItemList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<NonTableListModel>

    //开台/关台
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table/close")
    suspend fun closeTable(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    //换桌
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/order/change_table")
    suspend fun changeTable(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ChangeTableResultModel>

    //退菜
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/order/dishes/return")
    suspend fun returnDishes(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<DishRefundResultModel>

    //桌台订单详情
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/order/b/v3/order/table_order/detail/{id}")
    suspend fun getTableDetail(@Path("id") orderId: String, @Query("shop_id") shopId: String): BaseModel<PhoneTableDetailModel>

    //查询桌码（按桌台或按扫到的码）
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table_code/query")
    suspend fun queryTableCode(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<TableCodeModel>

    //生成桌码（临时码）
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table_code/generate")
    suspend fun generateTableCode(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<GenerateTableCodeModel>

    //清除临时码
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table_code/temporary/clear")
    suspend fun clearTemporaryCode(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    //更新桌码状态（已打印）
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table_code/status/update")
    suspend fun updateTableCodeStatus(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    //临时码打印内容
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table_code/temporary/print_content")
    suspend fun queryTemporaryCodePrintContent(@Body requestMap: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Map<String, Any>>

    //云打印临时码
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/table/b/v1/table_code/temporary/cloud_print")
    suspend fun cloudPrintTemporaryCode(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>
}
