/*
 * Declares the Retrofit contract for shop, setting, staff, payment and terminal endpoints. Each
 * method is a suspend call that yields the decoded body wrapped in BaseModel, typed with the model
 * named in its signature. Every method sends two fixed headers through @Headers: url_key is always
 * domain_api_disoo, while secret is merchant, delivery, sms or distribution depending on the path
 * family. Reads mostly bind an id into the path, and queries or writes mostly post a caller-built
 * string map as the body. Two pairs of methods hit the same URL and differ only in the model the
 * response is parsed into.
 */
package api3

import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalListModel
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.data.shop.model.CallWaiterSettingModel
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.data.shop.model.DeliveryPlatformListModel
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.OnGoingShiftStaffModel
import com.fensaren.data.shop.model.OnlineOrderEntryConfigModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.OnlinePaymentChannelResp
import com.fensaren.data.shop.model.PayChannelModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.data.shop.model.ReportSettingModel
import com.fensaren.data.shop.model.ShopAccountListModel
import com.fensaren.data.shop.model.ShopDishQuantityModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.model.ShopRoleListModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.model.ShopsModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.data.shop.model.SupplierShopsModel
import com.fensaren.data.shop.model.TimezoneInfoShopListModel
import com.fensaren.data.shop.model.TimezoneShopInfoModel
import com.fensaren.data.user.model.UserPermission
import com.fensaren.data.subscription.model.SubscriptionPriceModel
import com.fensaren.project_common.model.BaseModel

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ShopApi {
    /**
     * 查询商店详情
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v3/shop/detail/query")
    suspend fun queryShopItemDetail(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ShopsItemModel>

    /**
     * 查询商店详情
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v3/shop/detail/query")
    suspend fun queryShopModelDetail(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ShopModelItem>

    /**
     * 查询商店列表
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v2/shop/query")
    suspend fun queryShops(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ShopsModel>

    /**
     * 获取商户设置数据
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/merchant/shop/query/{shop_id}")
    suspend fun getShopFullSetting(@Path("shop_id") shopId: String): BaseModel<ShopFullSettingModel>

    /**
     * Reads the whole operate setting for one shop. The shift, e-invoice and store_info reads
     * below sit under the same operate_setting path and return narrower models.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/operate_setting/{shop_id}")
    suspend fun getOperateSetting(@Path("shop_id") shopId: String): BaseModel<ShopOperateSettingModel>

    /**
     * Served from the o2oms merchant path under secret merchant, unlike getShopFullSetting, which
     * reads shop data under secret delivery.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/merchant/v2/shop_setting/{shop_id}")
    suspend fun getShopSetting(@Path("shop_id") shopId: String): BaseModel<ShopSettingModel>

    /**
     * 获取商店支付设置
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/payment_setting/{shop_id}")
    suspend fun getShopPaymentSetting(@Path("shop_id") shopId: String): BaseModel<ShopPaymentSettingModel>

    /**
     * 同一支付设置接口，解析为支付配置模型
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/payment_setting/{shop_id}")
    suspend fun getPaymentConfiguration(@Path("shop_id") shopId: String): BaseModel<PaymentConfigurationModel>

    /**
     * 获取支付方式
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/payment_setting/pay_channel/list/{shop_id}")
    suspend fun getPayChannelList(@Path("shop_id") shopId: String): BaseModel<PayChannelModel>

    /**
     * 获取用户的权限
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/user/v2/permission/query")
    suspend fun getUserPermission(
        @Query("shop_id") shopId: String,
        @Query("device_type") deviceType: String
    ): BaseModel<UserPermission>

    /**
     * Country-level list of third-party platforms. The filter is whatever keys the caller puts
     * into the map, since the body has no fixed shape.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/delivery/v1/country/thirdparty_platform/query")
    suspend fun queryThirdPartyPlatforms(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<DeliveryPlatformListModel>

    /**
     * Lists third-party terminals. With upsert and delete below, it forms the terminal calls under
     * the device_manage path.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/device_manage/v1/third_party_terminal/list")
    suspend fun queryThirdPartyTerminals(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ThirdPartyTerminalListModel>

    /**
     * Unlike its neighbours, the body is a typed ThirdPartyTerminalItemModel, so the converter
     * serializes that model's fields rather than a caller-built map. The reply payload is left
     * untyped as Any.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/device_manage/v1/third_party_terminal/upsert")
    suspend fun upsertThirdPartyTerminal(@Body model: ThirdPartyTerminalItemModel): BaseModel<Any>

    /**
     * Deletes a terminal by whatever identifying keys the caller puts in the map. The reply is
     * typed Any, so callers get no typed payload back.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/device_manage/v1/third_party_terminal/delete")
    suspend fun deleteThirdPartyTerminal(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Updates base info and, unlike the other writes here, parses the reply as a ShopModel rather
     * than Any.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/merchant/v2/base_info/update")
    suspend fun updateShopBaseInfo(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ShopModel>


    /**
     * Narrower read under operate_setting that returns the shift setting model from the
     * change_schedule data package.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/operate_setting/shift_setting/{shop_id}")
    suspend fun getShiftSetting(@Path("shop_id") shopId: String): BaseModel<ShiftSettingModel>

    /**
     * Posts operate setting fields as a map. The reply is untyped, so fresh values come from
     * calling getOperateSetting again.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/operate_setting/update")
    suspend fun updateOperateSetting(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Sibling of updateOperateSetting on the init path. Both take a loose map and return an
     * untyped reply, so nothing in the signatures separates their bodies.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/operate_setting/init")
    suspend fun initOperateSetting(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * The only read on the online_order_setting path. It returns the status setting for online
     * orders.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/b/v1/online_order_setting/status_setting/{shop_id}")
    suspend fun getOnlineOrderStatusSetting(@Path("shop_id") shopId: String): BaseModel<OnlineOrderStatusSettingModel>

    /**
     * E-invoice setting under operate_setting, keyed by shop id.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/operate_setting/e_invoice_setting/{shop_id}")
    suspend fun getEInvoiceSetting(@Path("shop_id") shopId: String): BaseModel<EInvoiceSettingModel>

    /**
     * The reply from the store_info path is parsed into TimezoneShopInfoModel.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/operate_setting/store_info/{shop_id}")
    suspend fun getStoreInfo(@Path("shop_id") shopId: String): BaseModel<TimezoneShopInfoModel>

    /**
     * SMS setting read from the merchant_operation path under secret delivery, unlike the sms/mpms
     * paths, which send secret sms.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/sms_setting/{shop_id}")
    suspend fun getSmsSetting(@Path("shop_id") shopId: String): BaseModel<SmsSettingModel>

    /**
     * Posts role filters as a map to the sms/mpms user_role list under secret sms.
     */
    @Headers("secret:sms", "url_key:domain_api_disoo")
    @POST("sms/mpms/v1/user_role/list")
    suspend fun queryUserRoles(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ShopRoleListModel>

    /**
     * Report setting per shop on the merchant_operation path.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/report_setting/{shop_id}")
    suspend fun getReportSetting(@Path("shop_id") shopId: String): BaseModel<ReportSettingModel>

    /**
     * Accounts of one shop, read from the o2oms user path with secret merchant, the same as
     * getUserPermission.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/user/v2/account/shop_accounts/{shop_id}")
    suspend fun getShopAccounts(@Path("shop_id") shopId: String): BaseModel<ShopAccountListModel>

    /**
     * No id is bound into the URL, so the keys in the posted map decide which shop's entry config
     * is returned.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/delivery/v1/shop/shop_setting_query")
    suspend fun queryOnlineOrderEntryConfig(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OnlineOrderEntryConfigModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/merchant/v2/shop_setting_list/query")
    suspend fun getSupplierShops(@Query("supplier_id") supplierId: String): BaseModel<SupplierShopsModel>

    /**
     * Shop version list on sms/mpms, filtered by the posted map.
     */
    @Headers("secret:sms", "url_key:domain_api_disoo")
    @POST("sms/mpms/v1/shop_version/list")
    suspend fun queryShopVersions(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ShopVersionModel>

    /**
     * Dish count for one shop on the dishes b/v1 path.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/dishes/b/v1/dishes/count/{shop_id}")
    suspend fun getDishQuantity(@Path("shop_id") shopId: String): BaseModel<ShopDishQuantityModel>

    /**
     * The only method with no parameters. It reads the global price under secret sms.
     */
    @Headers("secret:sms", "url_key:domain_api_disoo")
    @GET("sms/mpms/v1/global_version/price/query")
    suspend fun getSubscriptionPrice(): BaseModel<SubscriptionPriceModel>

    /**
     * Attendance setting looked up through the get_by_shop path.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/attendance_setting/get_by_shop/{shop_id}")
    suspend fun getAttendanceSetting(@Path("shop_id") shopId: String): BaseModel<AttendanceSettingModel>

    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/merchant/v1/supplier_manage/{supplier_id}")
    suspend fun getSupplierManage(@Path("supplier_id") supplier_id: String): BaseModel<ShopSupplierManageModel>

    /**
     * Keyed by company id rather than shop id.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/company_setting/{company_id}")
    suspend fun getCompanySetting(@Path("company_id") companyId: String): BaseModel<CompanySettingModel>

    /**
     * Keyed by user id, so the result covers that user's shops rather than a single shop.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/user/v1/shop_list/timezone_info/{user_id}")
    suspend fun getTimezoneInfoShops(@Path("user_id") userId: String): BaseModel<TimezoneInfoShopListModel>

    /**
     * Staff in the shop's ongoing shift, read from the shift path.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @GET("orderpin/merchant_operation/v1/shift/on_going_shift_staffs/{shop_id}")
    suspend fun getOnGoingShiftStaffs(@Path("shop_id") shopId: String): BaseModel<OnGoingShiftStaffModel>

    /**
     * The only call sent with secret distribution. It reads the org setting for a shop.
     */
    @Headers("secret:distribution", "url_key:domain_api_disoo")
    @GET("distribution/b/v1/org/org_setting/by_shop/{shop_id}")
    suspend fun getOrgSettingByShop(@Path("shop_id") shopId: String): BaseModel<ShopOrgSettingModel>

    /**
     * The path starts with a slash, so Retrofit resolves it against the host root and drops any
     * path segment of the base URL. Every other relative path here keeps that segment.
     */
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("/payment/v2/config/payment_method/list")
    suspend fun queryOnlinePaymentChannels(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OnlinePaymentChannelResp>

    /**
     * Delivery setting from the o2oms merchant path under secret merchant, not from the orderpin
     * delivery paths.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/merchant/v2/delivery_setting/{shop_id}")
    suspend fun getDeliverySetting(@Path("shop_id") shopId: String): BaseModel<DeliverySettingModel>

    /**
     * Call-waiter setting per shop, on the o2oms merchant path.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/merchant/v2/call_waiter_setting/{shop_id}")
    suspend fun getCallWaiterSetting(@Path("shop_id") shopId: String): BaseModel<CallWaiterSettingModel>

    /**
     * PIN login support for the shop, read from the o2oms login path.
     */
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @GET("o2oms/merchant/v1/login/pin_login_support/{shop_id}")
    suspend fun getPinLoginSupport(@Path("shop_id") shopId: String): BaseModel<PinLoginSupportModel>
}
