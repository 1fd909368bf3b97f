package api2

import com.fensaren.data.bar_tab.model.BarTabListModel
import com.fensaren.data.bar_tab.model.BarTabPreAuthOperateResp
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.bar_tab.model.CheckDeviceHasUnCaptureBarTabTransaction
import com.fensaren.data.bar_tab.model.CreateBarTabResp
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Bar Tab 接口定义。
 */
@JvmSuppressWildcards
interface BarTabApi {

    /**
     * 获取 Bar Tab 配置信息。
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/operate_setting/bar_tab_setting/{shop_id}")
    suspend fun getBarTabSetting(
        @Path("shop_id") shopId: String,
    ): BaseModel<BarTabSettingModel>

    /**
     * Bar Tab 列表。
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/bar_tab/list")
    suspend fun listBarTabs(
        @Body args: Map<String, Any?>,
    ): BaseModel<BarTabListModel>

    /**
     * Bar Tab 创建。
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/bar_tab/create")
    suspend fun createBarTab(
        @Body args: Map<String, Any?>,
    ): BaseModel<CreateBarTabResp>

    /**
     * Bar Tab 改名。
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/bar_tab/change_name")
    suspend fun changeBarTabName(
        @Body args: Map<String, Any?>,
    ): BaseModel<Any?>

    /**
     * Bar Tab 关闭。
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/order/b/v1/bar_tab/close/{bar_tab_id}")
    suspend fun closeBarTab(
        @Path("bar_tab_id") barTabId: String,
        @Query("shop_id") shopId: String,
    ): BaseModel<Any?>

    /**
     * Bar Tab 预授权操作。
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/bar_tab/pre_auth/operate")
    suspend fun operatePreAuth(
        @Body args: Map<String, Any?>,
    ): BaseModel<BarTabPreAuthOperateResp>

    /**
     * Bar Tab 下单。
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/bar_tab/order/create")
    suspend fun createBarTabOrder(
        @Body args: Map<String, Any?>,
    ): BaseModel<OrderCreateResultModel>

    /**
     * Bar Tab 名称检测。
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/order/b/v1/bar_tab/customer_name/check")
    suspend fun checkCustomerName(
        @Query("shop_id") shopId: String,
        @Query("customer_name") customerName: String,
    ): BaseModel<Any?>

    /**
     * 检查设备是否有未扣款的 Bar Tab 交易。
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/order/b/v1/bar_tab/device_auth/check")
    suspend fun checkDeviceAuth(
        @Query("shop_id") shopId: String,
        @Query("device_id") deviceId: String,
    ): BaseModel<CheckDeviceHasUnCaptureBarTabTransaction>
}
