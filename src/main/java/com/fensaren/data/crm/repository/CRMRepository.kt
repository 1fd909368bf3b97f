/*
 * Wraps CrmApi calls for customer and coupon operations, turning each response into a Kotlin
 * Result or a paged Flow. Each suspend method builds a parameter map, runs the API call on
 * Dispatchers.IO, then checks the response code: 0 means success, selected nonzero codes map to
 * specific CRM exceptions, and anything else becomes CommonApiException. The two list methods give
 * crmApi to paging sources that a Pager creates, so no page is requested until the returned Flow
 * is collected.
 */
package com.fensaren.data.crm.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.crm.api.CrmApi
import com.fensaren.data.crm.data_source.CrmCouponListPagingSource
import com.fensaren.data.crm.data_source.CrmCouponSendListPagingSource
import com.fensaren.data.crm.exception.CrmCouponNotFoundException
import com.fensaren.data.crm.exception.CrmRedeemCouponShopException
import com.fensaren.data.crm.exception.CrmRedeemCouponStateException
import com.fensaren.data.crm.exception.CrmUserNotBelongShopException
import com.fensaren.data.crm.model.CountModel
import com.fensaren.data.crm.model.CouponDetailModel
import com.fensaren.data.crm.model.CouponListItemModel
import com.fensaren.data.crm.model.CouponSendListItemModel
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import com.fensaren.project_common.net.TokenManager

/**
 * crmApi is internal, so other code in the same module can reach it directly.
 */
class CRMRepository(
    internal val crmApi: CrmApi
) {

    /**
     * An empty userId returns a failure at once, without any request. Otherwise only code 0 counts
     * as success, and data is returned as the value.
     */
    suspend fun customerDetail(userId: String, isInPayment: Boolean? = null): Result<CustomerModel> {
        if(userId == "") {
            return Result.failure(CommonApiException())
        }
        val token = TokenManager.getCurrentToken()
        val result = withContext(Dispatchers.IO) {
            crmApi.getCustomerDetail(userId, isInPayment)
        }
        return if (result.code == 0) {
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException())

        }
    }

    /**
     * Success needs both code 0 and non-null data, and its value is always null. Code 51001
     * becomes CrmUserNotBelongShopException, so callers can tell that case apart from other
     * failures.
     */
    suspend fun checkUserIsBelongShop(userId: String, shopId: String): Result<Unit?> {
        val params = mapOf("user_id" to userId, "shop_id" to shopId)
        val token = TokenManager.getCurrentToken()
        val result = withContext(Dispatchers.IO) {
            crmApi.queryCheckCoupon(params)
        }
        return if (result.code == 0 && result.data != null) {
            Result.success(null)
        } else if (result.code == 51001) {
            Result.failure(CrmUserNotBelongShopException())
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Succeeds only when code is 0 and data.count is present, so a response with code 0 but no
     * count still yields CommonApiException.
     */
    suspend fun getVisitCount(userId: String, shopId: String): Result<Int> {
        val params = mapOf("user_id" to userId, "shop_id" to shopId)
        val token = TokenManager.getCurrentToken()
        val result = withContext(Dispatchers.IO) {
            crmApi.countCouponVisits(params)
        }
        return if (result.code == 0 && result.data?.count != null) {
            Result.success(result.data!!.count!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Uses the same checks as getVisitCount, applied to the available-coupon count call.
     */
    suspend fun getAvailableCouponCount(userId: String, shopId: String): Result<Int> {
        val params = mapOf("user_id" to userId, "shop_id" to shopId)
        val token = TokenManager.getCurrentToken()
        val result = withContext(Dispatchers.IO) {
            crmApi.countAvailableCoupons(params)
        }
        return if (result.code == 0 && result.data?.count != null) {
            Result.success(result.data!!.count!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * The factory copies queryParams into a new mutable map for each paging source. A source that
     * changes its map therefore leaves the caller's map and any later source untouched. Pages hold
     * 20 items.
     */
    fun getCouponList(queryParams: Map<String, Any>): Flow<PagingData<CouponListItemModel>> {
        return Pager(
            config = PagingConfig(pageSize = 20),
            pagingSourceFactory = { CrmCouponListPagingSource(crmApi, queryParams.toMutableMap()) }
        ).flow
    }

    /**
     * Here code 51001 becomes CrmCouponNotFoundException, while checkUserIsBelongShop maps the
     * same code to a different exception.
     */
    suspend fun getCouponDetail(userCouponId: String, shopId: String): Result<CouponDetailModel> {
        val params = mapOf("user_coupon_id" to userCouponId, "shop_id" to shopId)
        val token = TokenManager.getCurrentToken()
        val result = withContext(Dispatchers.IO) {
            crmApi.getCouponDetail(params)
        }
        return if (result.code == 0 && result.data != null) {
            Result.success(result.data!!)
        } else if (result.code == 51001) {
            Result.failure(CrmCouponNotFoundException())
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun couponRedeem(
        companyId: String,
        id: String,
        operateUserId: String,
        operateUserName: String,
        remark: String? = null,
        shopId: String,
    ): Result<Unit?> {
        // All starting values are String, so the inferred map type lets remark be added to it
        // later.
        val params = mutableMapOf(
            "company_id" to companyId,
            "id" to id,
            "operator_user_id" to operateUserId,
            "operator_user_name" to operateUserName,
            "shop_id" to shopId
        )

        // A null, empty or whitespace-only remark is left out of the request rather than sent as
        // blank.
        if(remark != null && remark.isNotBlank()) {
            params["remark"] = remark
        }

        val token = TokenManager.getCurrentToken()
        val result = withContext(Dispatchers.IO) {
            crmApi.redeemCoupon(params)
        }
        // Only the code is checked and data is ignored. Codes 51002 and 51003 each map to their
        // own redeem exception, and every other nonzero code maps to CommonApiException.
        return when (result.code) {
            0 -> Result.success(null)
            51002 -> Result.failure(CrmRedeemCouponStateException())
            51003 -> Result.failure(CrmRedeemCouponShopException())
            else -> Result.failure(CommonApiException())
        }
    }

    suspend fun couponSend(
        companyId: String,
        couponId: String,
        operatorUserId: String,
        operatorUserName: String,
        shopId: String,
        userIds: List<String>
    ): Result<Unit?> {
        // The map mixes String values with the userIds list, so its value type is inferred as a
        // common supertype.
        val params = mutableMapOf(
            "company_id" to companyId,
            "coupon_id" to couponId,
            "operator_user_id" to operatorUserId,
            "operator_user_name" to operatorUserName,
            "shop_id" to shopId,
            "user_ids" to userIds,
        )
        val token = TokenManager.getCurrentToken()
        val result = withContext(Dispatchers.IO) {
            crmApi.issueCoupon(params)
        }

        // Any nonzero code gives CommonApiException, because no code is mapped to a more specific
        // exception here.
        return if (result.code == 0) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }

    fun getCouponSendList(shopId: String): Flow<PagingData<CouponSendListItemModel>> {
        // The page_size of 20 matches PagingConfig's pageSize. This map is built once per call and
        // passed as the same instance to every paging source the factory builds, whereas
        // getCouponList copies its map for each source.
        val queryParams = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "page_size" to 20
        )
        return Pager(
            config = PagingConfig(pageSize = 20),
            pagingSourceFactory = { CrmCouponSendListPagingSource(crmApi, queryParams) }
        ).flow
    }

}
