/*
 * Declares Retrofit suspend calls that read report and push settings, order summaries, and
 * attendance, dish, income and shop order reports, and that send report and attendance emails.
 * Retrofit attaches a RequestTag argument to the OkHttp request under the RequestTag type, where
 * anything holding the request, such as an interceptor, can read it back; untagged calls carry no
 * such tag. Time ranges travel as start_time and end_time query numbers and shop lists as repeated
 * query values, while body calls leave every field to the caller's map. Replies are wrapped in
 * BaseModel, and a non-2xx status is thrown as an HttpException.
 */
package api

import com.fensaren.data.report.model.AttendanceListModel
import com.fensaren.data.report.model.DishDetailReportModel
import com.fensaren.data.report.model.InStoreCompletedOrderSummary
import com.fensaren.data.report.model.InStoreOngoingSummary
import com.fensaren.data.report.model.InStoreOrderDetailModel
import com.fensaren.data.report.model.MultiEmailSendSettingModel
import com.fensaren.data.report.model.OnlineCompletedOrderSummary
import com.fensaren.data.report.model.OnlineOngoingSummary
import com.fensaren.data.report.model.OrderReportByDimensionTypeModel
import com.fensaren.data.report.model.PaymentReportModel
import com.fensaren.data.report.model.ReportPrintDataModel
import com.fensaren.data.report.model.ReportPrintDataV3Model
import com.fensaren.data.report.model.ReportPushConfigModel
import com.fensaren.data.report.model.ShopOrderDetailReportModel
import com.fensaren.data.report.model.ShopOrderReportModel
import com.fensaren.data.report.model.ShopReportSettingModel
import com.fensaren.data.report.model.SpecialOperationReportModel
import com.fensaren.data.report.model.TopDishCategoryDetailReportModel
import com.fensaren.data.report.model.TopDishCategoryReportModel
import com.fensaren.data.report.model.TopDishDetailReportModel
import com.fensaren.data.report.model.TopDishReportModel
import com.fensaren.project_common.model.BaseModel
import request.RequestTag
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Tag

/**
 * Report endpoints of the own backend (orderpin/report, secret delivery). A name declared twice, once with a
 * RequestTag and once without, reaches the same path.
 */
interface ReportApi {

    /**
     * The tagged form is a GET. Each element of shopIdList becomes its own shop_id_list query
     * value, so a list of a and b gives shop_id_list=a&shop_id_list=b, and a null list leaves the
     * parameter out.
     */
    @GET("orderpin/report/v1/report_setting/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShopReportSetting(@Tag requestTag: RequestTag, @Query("shop_id_list") shopIdList: List<String>?): BaseModel<ShopReportSettingModel>

    /**
     * The untagged form also differs in method: it POSTs the same path with a body map instead of
     * query values.
     */
    @POST("orderpin/report/v1/report_setting/query")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShopReportSetting(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ShopReportSettingModel>

    /**
     * Multi-email push settings of one shop; a null shopId makes Retrofit throw
     * IllegalArgumentException before any request is sent.
     */
    @GET("orderpin/report/v1/report_push_config/multi/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getMultiEmailSendSetting(@Tag requestTag: RequestTag, @Path("shop_id") shopId: String?): BaseModel<MultiEmailSendSettingModel>

    @GET("orderpin/report/v1/report_push_config/multi/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getMultiEmailSendSetting(@Path("shop_id") shopId: String?): BaseModel<MultiEmailSendSettingModel>

    /**
     * Single push config, one path level above the multi variant; the same null rule for shopId
     * applies.
     */
    @GET("orderpin/report/v1/report_push_config/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getReportPushConfig(@Tag requestTag: RequestTag, @Path("shop_id") shopId: String?): BaseModel<ReportPushConfigModel>

    @GET("orderpin/report/v1/report_push_config/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getReportPushConfig(@Path("shop_id") shopId: String?): BaseModel<ReportPushConfigModel>

    /**
     * v1 print data for the report types named in the body; getReportPrintDataV3 uses the v3 path
     * and its own model.
     */
    @POST("orderpin/report/v1/report/print_data")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getReportPrintDataByTypes(@Tag requestTag: RequestTag, @Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ReportPrintDataModel>

    @POST("orderpin/report/v1/report/print_data")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getReportPrintDataByTypes(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ReportPrintDataModel>

    /**
     * Sends the report email with the options in the body; the Any data is not read into a model.
     */
    @POST("orderpin/report/v1/report/email/send")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun sendReportEmail(@Tag requestTag: RequestTag, @Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @POST("orderpin/report/v1/report/email/send")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun sendReportEmail(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Writes the push config that getReportPushConfig reads; the tagged and untagged forms send
     * the same body.
     */
    @POST("orderpin/report/v1/report_push_config/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateReportPushConfig(@Tag requestTag: RequestTag, @Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    @POST("orderpin/report/v1/report_push_config/update")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun updateReportPushConfig(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Unlike the report email, this call has only a tagged form.
     */
    @POST("orderpin/report/v1/attendance/email/send")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun sendAttendanceEmail(@Tag requestTag: RequestTag, @Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    /**
     * Detail for the range start_time to end_time over shop_ids. Long values go out as decimal
     * text, so 1000 becomes start_time=1000, and a null shopIds omits the parameter.
     */
    @GET("orderpin/report/v1/in_store/order/detail")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getInStoreOrderDetail(@Tag requestTag: RequestTag, @Query("start_time") startTime: Long, @Query("end_time") endTime: Long, @Query("shop_ids") shopIds: List<String>?): BaseModel<InStoreOrderDetailModel>

    /**
     * GET summary of completed in-store orders; its data type is non-null.
     */
    @GET("orderpin/report/v1/in_store/completed_order/summary")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun inStoreCompletedOrderSummary(@Tag requestTag: RequestTag, @Query("start_time") startTime: Long, @Query("end_time") endTime: Long, @Query("shop_ids") shopIds: List<String>?): BaseModel<InStoreCompletedOrderSummary>

    /**
     * The POST form declares the data nullable, so callers must handle a reply with no summary.
     */
    @POST("orderpin/report/v1/in_store/completed_order/summary")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun inStoreCompletedOrderSummary(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<InStoreCompletedOrderSummary?>

    /**
     * Ongoing in-store orders follow the same GET and POST split, again with nullable data only on
     * POST.
     */
    @GET("orderpin/report/v1/in_store/ongoing_order/summary")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun inStoreOngoingOrderSummary(@Tag requestTag: RequestTag, @Query("start_time") startTime: Long, @Query("end_time") endTime: Long, @Query("shop_ids") shopIds: List<String>?): BaseModel<InStoreOngoingSummary>

    @POST("orderpin/report/v1/in_store/ongoing_order/summary")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun inStoreOngoingOrderSummary(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<InStoreOngoingSummary?>

    /**
     * Online completed orders keep non-null data in both forms.
     */
    @GET("orderpin/report/v1/online/completed_order/summary")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun onlineCompletedOrderSummary(@Tag requestTag: RequestTag, @Query("start_time") startTime: Long, @Query("end_time") endTime: Long, @Query("shop_ids") shopIds: List<String>?): BaseModel<OnlineCompletedOrderSummary>

    @POST("orderpin/report/v1/online/completed_order/summary")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun onlineCompletedOrderSummary(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OnlineCompletedOrderSummary>

    /**
     * Online ongoing orders likewise declare non-null data in both forms.
     */
    @GET("orderpin/report/v1/online/ongoing_order/summary")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun onlineOngoingOrderSummary(@Tag requestTag: RequestTag, @Query("start_time") startTime: Long, @Query("end_time") endTime: Long, @Query("shop_ids") shopIds: List<String>?): BaseModel<OnlineOngoingSummary>

    @POST("orderpin/report/v1/online/ongoing_order/summary")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun onlineOngoingOrderSummary(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OnlineOngoingSummary>

    /**
     * getAttendanceList and getAttendanceReportList are the same POST under two names and return
     * the same model.
     */
    @POST("orderpin/report/v1/attendance/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getAttendanceList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<AttendanceListModel>

    @POST("orderpin/report/v1/attendance/list")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getAttendanceReportList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<AttendanceListModel>

    /**
     * Print data on the v3 path, with ReportPrintDataV3Model as its reply instead of
     * ReportPrintDataModel.
     */
    @POST("orderpin/report/v3/report/print_data")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getReportPrintDataV3(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ReportPrintDataV3Model>

    /**
     * The reports from here on are body-only POSTs, each on its own v1 path with a model of its
     * own.
     */
    @POST("orderpin/report/v1/dish/detail")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getDishDetailReport(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<DishDetailReportModel>

    /**
     * Income report, returned as a PaymentReportModel.
     */
    @POST("orderpin/report/v1/income")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getIncomeReport(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<PaymentReportModel>

    /**
     * Order report grouped by the dimension type given in the body.
     */
    @POST("orderpin/report/v1/order/by_dimension")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getOrderReportByDimensionType(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<OrderReportByDimensionTypeModel>

    /**
     * Shop order report; the detail call below uses the shop_order/detail path and its own model.
     */
    @POST("orderpin/report/v1/shop_order")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShopOrderReport(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ShopOrderReportModel>

    @POST("orderpin/report/v1/shop_order/detail")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getShopOrderDetailReport(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ShopOrderDetailReportModel>

    @POST("orderpin/report/v1/special_operation")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getSpecialOperationReport(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<SpecialOperationReportModel>

    /**
     * Top dish report, followed by three calls for detail, category and category detail, all on
     * paths under top_dish.
     */
    @POST("orderpin/report/v1/top_dish")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getTopDishReport(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<TopDishReportModel>

    @POST("orderpin/report/v1/top_dish/detail")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getTopDishDetailReport(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<TopDishDetailReportModel>

    @POST("orderpin/report/v1/top_dish/category")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun topDishCategoryReport(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<TopDishCategoryReportModel>

    /**
     * Category detail under top_dish; like the rest, its keys come only from the caller's map.
     */
    @POST("orderpin/report/v1/top_dish/category/detail")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun topDishCategoryDetailReport(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<TopDishCategoryDetailReportModel>
}
