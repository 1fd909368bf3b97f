/*
 * Declares the Retrofit endpoints for shift start, query, end, settlement and printing, tip entry
 * and pre-authorisation, staff attendance punches, per-shift sales, category, top-up and discount
 * statistics, card-terminal transaction settlement and business-data upload records. Retrofit
 * builds the implementation at runtime. Each method is a suspend function, so callers await it
 * from a coroutine, and a non-2xx response is thrown as an HttpException rather than returned.
 * Every reply is wrapped in BaseModel, and list results are nested in BaseListModel. Several
 * endpoints leave the payload typed as Any or Any?, so their data is not parsed into a model.
 */
package app.shiftsettlement.api

import com.fensaren.data.change_schedule.model.AttendanceResultModel
import com.fensaren.data.change_schedule.model.AttendanceStaffModel
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.AttendanceTimeModel
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeModel
import com.fensaren.data.change_schedule.model.CashDrawerOperateRecodeRequestModel
import com.fensaren.data.change_schedule.model.CurrentShiftInfoModel
import com.fensaren.data.change_schedule.model.OngoingShiftModel
import com.fensaren.data.change_schedule.model.PaxCheckoutStatisticsModel
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.data.change_schedule.model.ProductCategoryModel
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.model.ServerSettleRecordModel
import com.fensaren.data.change_schedule.model.SettlementListModel
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.model.ShiftInfoModel
import com.fensaren.data.change_schedule.model.ShiftOrderDiscountStatistics
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.data.change_schedule.model.ShiftSettlementSuccessModel
import com.fensaren.data.change_schedule.model.ShiftTipsListModel
import com.fensaren.data.change_schedule.model.ShiftTipsModel
import com.fensaren.data.change_schedule.model.ShiftTopUpModel
import com.fensaren.data.change_schedule.model.SpecialCaseItemModel
import com.fensaren.data.change_schedule.model.StartShiftResultModel
import com.fensaren.data.change_schedule.model.UnEnterTipsModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataRecordModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataSettingModel
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface ShiftSettlementApi {
    //开启交接班
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/start")
    suspend fun startShift(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<StartShiftResultModel>

    //结束交接班
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/end")
    suspend fun endShift(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    //结算交接班
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift_settlement/settle")
    suspend fun settleShift(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ShiftSettlementSuccessModel>

    //查询当前进行中的交接班记录
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/ongoing/to_enter_tips")
    suspend fun queryOngoingShiftToEnterTips(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CurrentShiftInfoModel>

    //查询交接班小费列表
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/shift/tips/list")
    suspend fun listShiftTipsList(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ShiftTipsListModel>

    //查询进行中的交接班记录
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/on_going/query")
    suspend fun queryOngoingShift(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ShiftInfoModel>

    //打印指定交接班记录
    @GET("orderpin/merchant_operation/v1/shift/print_detail/{shift_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getPrintShiftDetail(@Path("shift_id") shiftId: String): BaseModel<PrintShiftDetailModel>

    //打印交接班信息
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/print")
    suspend fun printShift(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any?>

    //查询进行中的班次小费
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/tips/list")
    suspend fun listShiftTips(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<ShiftTipsModel>>

    //班次为录入小费订单列表
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/checkout_record/un_enter_tips/list")
    suspend fun listUnEnterTips(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<UnEnterTipsModel>

    //录入小费+确认预授权+最后提交
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/checkout_record/enter_tips/update")
    suspend fun updateEnterTips(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    //订单预授权
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/tips/pre_auth")
    suspend fun preAuthTips(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>


    //获取时间
    @GET("o2oms/attendance/server_time")
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    suspend fun getServerTime(): BaseModel<AttendanceTimeModel>

    //打卡
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/attendance/punch_in")
    suspend fun punchIn(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<AttendanceResultModel>

    //下班
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/attendance/punch_out")
    suspend fun punchOut(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<AttendanceResultModel>

    //查询今日工作人员的情况
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/attendance/attendance_staff/list")
    suspend fun listAttendanceStaff(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<AttendanceStaffModel>>

    //查询当前用户的状态
    @Headers("secret:merchant", "url_key:domain_api_disoo")
    @POST("o2oms/attendance/attendance_staff/status")
    suspend fun queryAttendanceStatus(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<AttendanceStatusModel>

    //班次操作记录列表
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/operation/list")
    suspend fun listShiftOperations(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<SpecialCaseItemModel>>

    //查询商品汇总信息
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/dishes_statistics")
    suspend fun queryDishesStatistics(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<ProductSkuModel>>

    //查询商品分类汇总信息
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/category_statistics")
    suspend fun queryCategoryStatistics(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<ProductCategoryModel>>

    //查询充值汇总信息
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/top_up_statistics")
    suspend fun queryTopUpStatistics(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<ShiftTopUpModel>>

    //查询折扣信息
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/order_discount_statistics")
    suspend fun queryOrderDiscountStatistics(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<ShiftOrderDiscountStatistics>>

    //pax cloud设备订单统计信息
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/pax_checkout_statistics")
    suspend fun queryPaxCheckoutStatistics(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<PaxCheckoutStatisticsModel>

    //获取pax cloud 更新信息
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/checkout_record/transaction_settle/update")
    suspend fun updateTransactionSettle(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    //更新 ipos pays spin 结算信息
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/checkout_record/transaction_settle/ipos_pays/spin/update")
    suspend fun updateIposSpinPays(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<SettlementListModel>

    //获取pax cloud 更新信息
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/checkout_record/transaction_settle/pax/sale/update")
    suspend fun updatePaxSale(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    //使用三方pat机器刷卡情况-用作对账
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/checkout_record/third_party_settle_record/list")
    suspend fun listThirdPartySettleRecords(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ServerSettleRecordModel>

    //结算处已结算-交易记录
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v1/checkout_record/settled_transaction/list")
    suspend fun listSettledTransactions(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<UnSettledTransactionListModel>

    //交班记录
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift_settlement/list")
    suspend fun listShiftSettlements(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<ShiftSettlementModel>>

    //班次信息列表
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift/his/query")
    suspend fun queryShiftHistory(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<ShiftInfoItemModel>>

    //交接班结算记录详情
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift_settlement/detail")
    suspend fun querySettlementDetail(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<ShiftSettlementModel>

    //结算处 待确认交易记录
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v4/checkout_record/un_settled_transaction/list")
    suspend fun listUnsettledTransactions(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<UnSettledTransactionListModel>

    //确认交易记录
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/order/b/v3/checkout_record/transaction_settle/settle")
    suspend fun settleTransactions(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<SettlementListModel>

    //打印交班记录
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift_settlement/print")
    suspend fun printShiftSettlement(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    //查询店铺已售商品
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/shift_settlement/sold_dishes/list")
    suspend fun listSoldDishes(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<ProductSkuModel>>

    //上报业务数据
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v2/report/business_data/upload")
    suspend fun uploadBusinessData(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    //获取上传记录
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v2/report/business_data/upload_record/query")
    suspend fun queryUploadBusinessDataRecords(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<BaseListModel<UploadBusinessDataRecordModel>>

    //获取上传业务数据的配置信息
    @GET("orderpin/merchant_operation/v1/shift_settlement/upload_business_data_setting/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun uploadBusinessDataSetting(@Path("shop_id") shopId: String): BaseModel<UploadBusinessDataSettingModel>

    //hourly group top 报表导出上传记录
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v2/report/hourly_gto_sales/export")
    suspend fun exportHourlyGtoSales(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    //更新业务上传记录的状态
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/report/v2/report/business_data/upload_record/update")
    suspend fun updateUploadRecord(@Body params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<Any>

    //查询店铺是否有进行中的班次记录
    @GET("orderpin/merchant_operation/v1/shift/have_ongoing_shift/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun queryHaveOngoingShift(@Path("shop_id") shopId: String): BaseModel<OngoingShiftModel>

    //获取店铺a、s
    @GET("orderpin/order/b/v3/checkout_record/transaction_settle/finix/cloud_in_person/{shop_id}")
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    suspend fun getFinixCloudInPerson(@Path("shop_id") shopId: String): BaseModel<Any>


    //查询钱箱操作记录
    @Headers("secret:delivery", "url_key:domain_api_disoo")
    @POST("orderpin/merchant_operation/v1/cash_drawer/operation_record/query")
    suspend fun queryCashDrawerOperations(@Body params: CashDrawerOperateRecodeRequestModel): BaseModel<BaseListModel<CashDrawerOperateRecodeModel>>

}
