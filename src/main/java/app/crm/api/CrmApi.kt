/*
 * Declares the Retrofit service for CRM user records, tags, delivery addresses, taxpayer and
 * invoice data, gift cards, coupons, points and top-ups, plus two split-bill calls and an invoice
 * call on the orderpin path. Each call is a suspend function, so callers await it from a
 * coroutine. Every response arrives wrapped in BaseModel, and list endpoints nest a BaseListModel
 * inside it. Each method carries two static headers: a secret value of crm, crm_marketing or
 * delivery, and the same url_key value, which Retrofit attaches to the request unchanged. Write
 * calls return BaseModel<Any>, so only the envelope is typed.
 */
package app.crm.api

import com.fensaren.data.crm.model.AddCustomerDeliveryAddress
import com.fensaren.data.crm.model.CountModel
import com.fensaren.data.crm.model.CouponDetailModel
import com.fensaren.data.crm.model.CouponListModel
import com.fensaren.data.crm.model.CouponSendListModel
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.CustomerOrderModel
import com.fensaren.data.crm.model.CustomerTagModel
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.data.crm.model.GiftCardNumberModel
import com.fensaren.data.crm.model.InvoiceIssueModel
import com.fensaren.data.crm.model.IsraelInvoiceCreateModel
import com.fensaren.data.crm.model.PointsActivityModel
import com.fensaren.data.crm.model.TopUpRuleModel
import com.fensaren.data.crm.model.TopUpSettingModel
import com.fensaren.data.crm.model.UpdateCustomerDeliveryAddress
import com.fensaren.data.crm.model.UpdateTaxpayerInfoModel
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Retrofit builds the implementation at runtime from these annotations, and each relative path
 * resolves against the base URL of the Retrofit instance that creates it.
 */
interface CrmApi {
    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    /**
     * Both values go in the query string, and Retrofit leaves out a query parameter whose value is
     * null, so passing null for isInPayment sends only user_id.
     */
    @GET("crm/v1/crm_user/detail")
    suspend fun getCustomerDetail(
        @retrofit2.http.Query("user_id") userId: String,
        @retrofit2.http.Query("is_in_payment") isInPayment: Boolean?
    ): BaseModel<CustomerModel>

    @Headers(
        "secret:crm_marketing",
        "url_key:domain_api_disoo"
    )
    @POST("crm/marketing/activity/v1/points_activity/get")
    suspend fun getPointsActivity(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<PointsActivityModel>

    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    /**
     * Retrofit substitutes the phone into the path and URL-encodes it by default, while shop_id
     * goes in the query string.
     */
    @GET("crm/v1/crm_user/user_info/{phone}")
    suspend fun getCustomerByPhone(
        @Path("phone") phone: String,
        @retrofit2.http.Query("shop_id") shopId: String
    ): BaseModel<CustomerModel>

    @Headers(
        "secret:crm_marketing",
        "url_key:domain_api_disoo"
    )
    /**
     * Paging and filter keys are whatever the caller puts in the map, and the result is a page
     * wrapper of rules.
     */
    @POST("crm/marketing/top_up/b/v1/top_up_rule/list")
    suspend fun listTopUpRules(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<BaseListModel<TopUpRuleModel>>

    @Headers(
        "secret:crm_marketing",
        "url_key:domain_api_disoo"
    )
    @GET("crm/marketing/v1/user_coupon/available/count")
    suspend fun countAvailableCoupons(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): BaseModel<CountModel>

    @Headers(
        "secret:crm_marketing",
        "url_key:domain_api_disoo"
    )
    @POST("crm/marketing/top_up/b/v1/create")
    suspend fun createTopUp(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    @Headers(
        "secret:crm_marketing",
        "url_key:domain_api_disoo"
    )
    @GET("crm/marketing/v1/user_coupon/visit")
    suspend fun countCouponVisits(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): BaseModel<CountModel>

    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    /**
     * Sends the whole CustomerModel as the body and returns the stored record, unlike
     * updateCustomer, whose payload is untyped.
     */
    @POST("crm/v1/crm_user/create")
    suspend fun createCustomer(@Body model: CustomerModel): BaseModel<CustomerModel>

    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * This call uses the delivery secret and the orderpin path, unlike the crm calls: shopId fills
     * the path segment and the model is the body.
     */
    @POST("orderpin/third/connect/v1/invoices/{shop_id}/create")
    suspend fun createIsraelInvoice(
        @Path("shop_id") shopId: String,
        @Body model: IsraelInvoiceCreateModel
    ): BaseModel<Any>

    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    @POST("crm/v1/user_tag/option/list")
    suspend fun listCustomerTagOptions(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<BaseListModel<CustomerTagModel>>

    @Headers(
        "secret:crm_marketing",
        "url_key:domain_api_disoo"
    )
    @POST("crm/marketing/coupon/v1/user_coupon/list")
    suspend fun listUserCoupons(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<BaseListModel<UserCouponListModel>>

    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    @POST("crm/v1/crm_user/update")
    suspend fun updateCustomer(@Body model: CustomerModel): BaseModel<Any>

    @Headers(
        "secret:crm_marketing",
        "url_key:domain_api_disoo"
    )
    @GET("crm/marketing/v1/user_coupon/detail")
    suspend fun getCouponDetail(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): BaseModel<CouponDetailModel>

    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    /**
     * This GET sends no body, only the shop id in the path, and the generated number comes back in
     * GiftCardNumberModel.
     */
    @GET("crm/v1/gift_card/card_number/gen/{shop_id}")
    suspend fun generateGiftCardNumber(
        @Path("shop_id") shopId: String
    ): BaseModel<GiftCardNumberModel>

    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    @POST("crm/v1/invoice/b/issue")
    suspend fun issueInvoice(@Body model: InvoiceIssueModel): BaseModel<Any>

    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    /**
     * Sends the scanned user id as a path segment, and the reply payload is untyped.
     */
    @GET("crm/v1/crm_user/scan_qrcode/{crm_user_id}")
    suspend fun scanCustomerQrCode(@Path("crm_user_id") crmUserId: String): BaseModel<Any>

    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    @POST("crm/v1/user_tag/create")
    suspend fun createCustomerTag(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    @POST("crm/v1/crm_user/taxpayer/update")
    suspend fun updateTaxpayerInfo(@Body model: UpdateTaxpayerInfoModel): BaseModel<Any>

    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    @POST("crm/v1/crm_user/delivery_address/del")
    suspend fun deleteDeliveryAddress(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    /**
     * Both shop_id and user_id are required non-null query values, and the orders come back in a
     * list wrapper.
     */
    @GET("crm/v1/crm_user/order/query")
    suspend fun queryCustomerOrders(
        @retrofit2.http.Query("shop_id") shopId: String,
        @retrofit2.http.Query("user_id") userId: String,
    ): BaseModel<BaseListModel<CustomerOrderModel>>

    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    /**
     * Uses the same path as getCustomerDetail, and only the query keys differ: the lookup is by
     * member_card within a shop instead of by user_id.
     */
    @GET("crm/v1/crm_user/detail")
    suspend fun getCustomerByMemberCard(
        @retrofit2.http.Query("member_card") memberCard: String,
        @retrofit2.http.Query("shop_id") shopId: String,
    ): BaseModel<CustomerModel>

    @Headers(
        "secret:crm_marketing",
        "url_key:domain_api_disoo"
    )
    /**
     * Top-up settings are keyed by company id in the path, not by shop.
     */
    @GET("crm/marketing/top_up/b/v1/top_up_setting/company/{company_id}")
    suspend fun getTopUpSetting(
        @Path("company_id") companyId: String
    ): BaseModel<TopUpSettingModel>

    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    /**
     * Counterpart of associateSplitCheckoutBill on the same split_checkout_bill/crm_user path
     * under the delivery secret.
     */
    @POST("orderpin/order/b/v3/checkout/split_checkout_bill/crm_user/cancel")
    suspend fun cancelSplitCheckoutBill(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    @Headers(
        "secret:crm_marketing",
        "url_key:domain_api_disoo"
    )
    @POST("crm/marketing/coupon/v1/user_coupon/issue")
    suspend fun issueCoupon(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    @POST("crm/v1/crm_user/delivery_address/add")
    suspend fun addDeliveryAddress(@Body model: AddCustomerDeliveryAddress): BaseModel<Any>

    @Headers(
        "secret:crm_marketing",
        "url_key:domain_api_disoo"
    )
    @POST("crm/marketing/v1/user_coupon/send/list")
    suspend fun listCouponSends(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<CouponSendListModel>

    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    /**
     * Uses the same QueryMap encoding as the coupon count calls, but with the crm secret and the
     * crm_user path.
     */
    @GET("crm/v1/crm_user/check_coupon/query")
    suspend fun queryCheckCoupon(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    @POST("crm/v1/crm_user/delivery_address/update")
    suspend fun updateDeliveryAddress(@Body model: UpdateCustomerDeliveryAddress): BaseModel<Any>

    @Headers(
        "secret:delivery",
        "url_key:domain_api_disoo"
    )
    @POST("orderpin/order/b/v3/checkout/split_checkout_bill/crm_user/associate")
    suspend fun associateSplitCheckoutBill(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    /**
     * Although it reads a detail, its parameters go in a POST body rather than the query string.
     */
    @POST("crm/v1/gift_card/detail")
    suspend fun getGiftCardDetail(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<GiftCardDetailModel>

    @Headers(
        "secret:crm_marketing",
        "url_key:domain_api_disoo"
    )
    @POST("crm/marketing/coupon/v1/user_coupon/redeem")
    suspend fun redeemCoupon(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any>

    @Headers(
        "secret:crm",
        "url_key:domain_api_disoo"
    )
    @POST("crm/v1/crm_user/list")
    suspend fun listCustomers(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<BaseListModel<CustomerModel>>

    @Headers(
        "secret:crm_marketing",
        "url_key:domain_api_disoo"
    )
    /**
     * Returns CouponListModel directly inside BaseModel, not a BaseListModel page.
     */
    @POST("crm/marketing/v1/user_coupon/query")
    suspend fun queryCoupons(@Body params: Map<String, @JvmSuppressWildcards Any>): BaseModel<CouponListModel>
}
