/*
 * Fetches shop, payment, staff, delivery, attendance and PIN-login data from the backend and keeps
 * JSON snapshots of some of it in AppCache. The network methods share one shape: the call runs on
 * Dispatchers.IO, an HttpException or any other exception is turned into a BaseModel carrying the
 * CommonApiException code and message, CancellationException is rethrown, and code 0 counts as
 * success. The cache readers share another shape: an empty string gives null, Gson parses the
 * rest, a parse error gives null, and logging happens only for keys on the CacheKeyWhitelist. Some
 * fetchers write through to the cache, and update* methods refresh the keys that the *Cache
 * readers use. The PIN lockout state lives under one key that the increment, freeze, check and
 * clear methods all read and write, so their order of calls matters.
 */
package com.fensaren.data.shop.repository

import android.content.Context
import app.api.checkout.PaymentDeviceApi
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.model.ThirdPartyTerminalListModel
import com.fensaren.data.shop.model.AttendanceSettingModel
import com.fensaren.data.shop.model.DeliveryPlatformListItemModel
import com.fensaren.data.shop.model.DeliveryPlatformListModel
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.data.shop.model.OnGoingShiftStaffItemModel
import com.fensaren.data.shop.model.OnGoingShiftStaffModel
import com.fensaren.data.shop.model.OnlineOrderEntryConfigModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.PinLoginErrorTimesModel
import com.fensaren.data.shop.model.PinLoginShopInfoModel
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.data.shop.model.ShopAccountListItemModel
import com.fensaren.data.shop.model.ShopAccountListModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.data.shop.model.ShopRoleListItemModel
import com.fensaren.data.shop.model.ShopRoleListModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.data.shop.model.ShopsModel
import com.fensaren.data.shop.model.SupplierShopsItemModel
import com.fensaren.data.shop.model.SupplierShopsModel
import com.fensaren.data.shop.model.TimezoneInfoShopListItemModel
import com.fensaren.data.shop.model.TimezoneInfoShopListModel
import com.fensaren.data.shop.model.TimezoneShopInfoModel
import com.fensaren.project_common.cache.AppCache
import com.fensaren.project_common.cache.CacheKeyWhitelist
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.model.UpgradePopupModel
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.CommonParamException
import com.fensaren.project_common.net.HttpClients
import app.cache2.DataCacheUtil
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogUtils
import retrofit2.HttpException
import api3.ShopApi
import upgrade.api.UpgradeApi
import util.BoolUtils

/**
 * Every cache method goes through context into AppCache. The shop endpoints go through shopApi,
 * which is internal rather than private, so other code in the module can call it directly.
 */
class ShopRepository(
    private val context: Context,
    internal val shopApi: ShopApi,
    private val ghlPayApi: PaymentDeviceApi,
) {
    /**
     * Built from the shared HttpClients.retrofit instead of being passed in. In this class only
     * checkUpgradePopup uses it.
     */
    private val shopConfigApi = HttpClients.retrofit.create(UpgradeApi::class.java)
    /**
     * The cache key for the payment configuration. savePaymentConfiguration writes it, and
     * getPaymentConfiguration writes to it whenever the server returns data.
     */
    private val paymentConfigKey = "preference_key_payment_configuration"

    /**
     * @param shopId String Shop id
     */
    suspend fun getShopInfoById(shopId: String, supplierId: String): Result<ShopsItemModel> {
        // An empty shopId fails before any request is made, with a CommonParamException whose
        // message holds the call stack. The caller therefore gets a parameter error here, not an
        // API error.
        if (shopId.isEmpty()) {
            LogUtils.writeLog(
                "Exception",
                mapOf(
                    "func" to "getShopDetailModel",
                    "errMsg" to "shopId can't be empty,call stack: ${LogUtils.callStack()}"
                )
            )
            return Result.failure(CommonParamException("shopId can't be empty,call stack: ${LogUtils.callStack()}"))
        }

        // Builds a "where" filter on shop_id: one equality operation on a string value. For shopId
        // "S1" the body is where → shop_id → operation → [{value_type: string, opt: eq, values:
        // ["S1"]}].
        val requestData = mapOf(
            "where" to mapOf(
                "shop_id" to mapOf(
                    "operation" to listOf(
                        mapOf(
                            "value_type" to "string",
                            "opt" to "eq",
                            "values" to listOf(shopId.ifEmpty { supplierId })
                        )
                    )
                )
            )
        )

        val callStack = LogUtils.callStack()
        // The request runs on the IO dispatcher. Both catch branches turn the failure into a
        // BaseModel with null data, so the code below handles a transport failure exactly like a
        // non-zero server code.
        val resp = withContext(Dispatchers.IO) {
            try {
                shopApi.queryShops(requestData)
            } catch (e: HttpException) {
                // For an HTTP error status, the raw error body string is passed to
                // CommonApiException, which extracts the code and msg placed into the synthetic
                // response.
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<ShopsModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                // Cancellation is rethrown before the generic handling. Without this, a cancelled
                // coroutine would be swallowed and reported as an ordinary API failure while the
                // caller kept running.
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<ShopsModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // Success needs code 0 and at least one item, and only the first item is returned. A code
        // 0 response with a null or empty item list falls through to failure.
        if (resp.code == 0) {
            resp.data?.items?.firstOrNull()?.let { return Result.success(it) }
        }

        // The failure carries a fresh CommonApiException, so the server's code and msg from resp
        // are not passed on to the caller.
        return Result.failure(CommonApiException())
    }

    /**
     * 从本地缓存中获取门店信息
     */
    suspend fun getShopInfoFromLocal(): ShopModelItem? {
        // Reads the shop JSON stored under "shop". An absent key and a stored empty string both
        // come back as "" and are treated the same.
        val jsonObj = com.fensaren.project_common.cache.AppCache.getString(context, "shop", "")
        val model = if (StringUtils.isEmpty(jsonObj)) {
            // A missing snapshot is logged here only if "shop" is on the whitelist. The forced log
            // further down covers every case anyway.
            if (com.fensaren.project_common.cache.CacheKeyWhitelist.getWhitelist().contains("shop")) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to "shop",
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
            null
        } else {
            try {
                // Any Gson failure, such as malformed JSON or a type mismatch, is caught and
                // turned into null instead of being thrown to the caller.
                GsonUtils.fromJson(jsonObj, ShopModelItem::class.java)
            } catch (e: Exception) {
                if (com.fensaren.project_common.cache.CacheKeyWhitelist.getWhitelist().contains("shop")) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to "shop",
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.callStack()
                        )
                    )
                }
                null
            }
        }

        // This log runs for every null outcome, missing or unparsable, and force = true, so it
        // does not depend on the whitelist.
        if (model == null) {
            LogUtils.writeLog(
                "Exception",
                mapOf("func" to "getShopInfoFromLocal", "callStack" to LogUtils.callStack()),
                force = true
            )
        }

        return model
    }

    /**
     * 获取门店运营设置
     * @param shopId String 门店ID
     */
    suspend fun getShopOperateSetting(shopId: String): Result<ShopOperateSettingModel> {
        val callStack = LogUtils.callStack()
        val resp = withContext(Dispatchers.IO) {
            try {
                shopApi.getOperateSetting(shopId)
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<ShopOperateSettingModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<ShopOperateSettingModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // Both conditions are required. A response with code 0 but no data is still a failure, so
        // success always holds a non-null model.
        return if (resp.code == 0 && resp.data != null) {
            Result.success(resp.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 获取本地缓存的门店运营设置
     */
    suspend fun getShopOperateSettingCache(): ShopOperateSettingModel? {
        // The same key is written by updateShopOperateSettingCache, and isFeeV2 reads through this
        // method. The value is only as fresh as the last successful update.
        val key = "cache_module_setting"
        val jsonObj = AppCache.getString(context, key, "")
        return if (StringUtils.isEmpty(jsonObj)) {
            if (CacheKeyWhitelist.getWhitelist().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
            null
        } else {
            try {
                GsonUtils.fromJson(jsonObj, ShopOperateSettingModel::class.java)
            } catch (e: Exception) {
                if (CacheKeyWhitelist.getWhitelist().contains(key)) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.callStack()
                        )
                    )
                }
                null
            }
        }
    }

    /**
     * 获取门店支付设置
     * @param shopId String 门店ID
     */
    suspend fun getShopPaymentSetting(shopId: String): Result<ShopPaymentSettingModel> {
        val callStack = LogUtils.callStack()

        val resp = withContext(Dispatchers.IO) {
            try {
                shopApi.getShopPaymentSetting(shopId)
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<ShopPaymentSettingModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<ShopPaymentSettingModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        return if (resp.code == 0 && resp.data != null) {
            Result.success(resp.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 获取门店角色列表
     * @param shopId String 门店id
     */
    suspend fun getShopRoleList(shopId: String): Result<List<ShopRoleListItemModel>> {
        val callStack = LogUtils.callStack()

        val resp = withContext(Dispatchers.IO) {
            try {
                // The role query sends only shop_id in the request body.
                shopApi.queryUserRoles(mapOf("shop_id" to shopId))
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<ShopRoleListModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<ShopRoleListModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // A non-empty list is filtered to drop role_type "supplier" and "sub_supplier". For
        // example, [owner, supplier] becomes [owner]. If every role is filtered out, the result is
        // success with an empty list, while an empty list from the server is a failure.
        if (resp.code == 0) {
            resp.data?.items?.let {
                if (it.isNotEmpty()) {
                    return Result.success(it.filter { item ->
                        item.role_type != "supplier" && item.role_type != "sub_supplier"
                    })
                }
            }
        }

        return Result.failure(CommonApiException())
    }

    /**
     * 获取门店设置
     * @param shopId String 门店ID
     */
    suspend fun getShopSetting(shopId: String): Result<ShopSettingModel> {
        val callStack = LogUtils.callStack()
        val resp = withContext(Dispatchers.IO) {
            try {
                shopApi.getShopSetting(shopId)
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<ShopSettingModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<ShopSettingModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // Success only with code 0 and non-null data. Otherwise a bare CommonApiException is
        // returned.
        return if (resp.code == 0 && resp.data != null) {
            Result.success(resp.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 获取本地缓存的门店基础设置
     */
    suspend fun getShopSettingCache(): ShopSettingModel? {
        // The same key is written by updateShopSettingCache. Missing or unparsable JSON gives null
        // rather than an exception.
        val key = "shop_cache_key_shop_setting"
        val jsonObj = AppCache.getString(context, key, "")
        return if (StringUtils.isEmpty(jsonObj)) {
            if (CacheKeyWhitelist.getWhitelist().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
            null
        } else {
            try {
                GsonUtils.fromJson(jsonObj, ShopSettingModel::class.java)
            } catch (e: Exception) {
                if (CacheKeyWhitelist.getWhitelist().contains(key)) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.callStack()
                        )
                    )
                }
                null
            }
        }
    }

    /**
     * 获取门店版本信息
     *
     * @param shopId String 门店ID
     * @return 门店版本信息
     */
    suspend fun getShopVersion(shopId: String): Result<ShopVersionModel> {
        // An empty shopId is rejected with a CommonParamException before any request, the same way
        // as getShopDetailById.
        if (shopId.isEmpty()) {
            return Result.failure(CommonParamException("shopId can't be empty,call stack: ${LogUtils.callStack()}"))
        }

        val reqData = mapOf(
            "shop_id" to shopId
        )

        val callStack = LogUtils.callStack()

        val resp = withContext(Dispatchers.IO) {
            try {
                shopApi.queryShopVersions(reqData)
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<ShopVersionModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<ShopVersionModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // Unlike most methods here, a non-zero code keeps the server's message by passing resp.msg
        // into the CommonApiException.
        if (resp.code != 0) return Result.failure(CommonApiException(resp.msg))

        // With code 0, the whole model is returned only when its items list is non-empty. A null
        // or empty list becomes a CommonParamException saying the returned data is invalid.
        if (resp.code == 0 && resp.data?.items?.isNotEmpty() == true) {
            return Result.success(resp.data)
        }

        return Result.failure(CommonParamException("return data is invalid, call stack: ${LogUtils.callStack()}"))
    }

    /**
     * 获取供应商下门店列表
     * @param supplierId String 供应商id
     */
    suspend fun getSupplierShops(supplierId: String): Result<List<SupplierShopsItemModel>> {
        val callStack = LogUtils.callStack()
        val resp = withContext(Dispatchers.IO) {
            try {
                shopApi.getSupplierShops(supplierId)
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<SupplierShopsModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<SupplierShopsModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // A null items list becomes an empty list, so here code 0 can give success with no shops.
        // The other list methods in this class treat that case as failure.
        return if (resp.code == 0 && resp.data != null) {
            Result.success(resp.data!!.items.orEmpty())
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 获取第三方支付终端列表，先读本地缓存，必要时从云端获取并写入缓存
     *
     * @param shopId 门店 ID
     * @param platform 平台
     * @param useCache 是否使用缓存，默认 true
     *   - true: 优先返回本地缓存，无缓存或为空时从云端获取
     *   - false: 直接从云端获取最新数据
     *
     * @return 第三方支付终端列表，获取失败返回 null
     */
    suspend fun getThirdPartyTerminalList(
        shopId: String,
        platform: String,
        useCache: Boolean = true
    ): List<ThirdPartyTerminalItemModel>? {
        // An empty shopId is only logged and does not stop the method. The local lookup then uses
        // the unprefixed key "third_party_terminal_list".
        if (shopId.isEmpty()) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "func" to "getThirdPartyTerminalList",
                    "msg" to "shopId is empty",
                    "useCache" to useCache,
                    "stackTrace" to LogUtils.callStack()
                )
            )
        }

        // The cache is always read, even when useCache is false, so the empty-cache log below can
        // fire on a forced refresh.
        val fromLocal: ThirdPartyTerminalListModel? = getThirdPartyTerminalListFromLocal(shopId)

        if (fromLocal == null || BoolUtils.isTrue(fromLocal.items?.isEmpty())) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "func" to "getThirdPartyTerminalList",
                    "msg" to "local ThirdPartyTerminalList is empty",
                    "useCache" to useCache,
                    "fromLocal" to fromLocal,
                    "shopId" to shopId,
                    "stackTrace" to LogUtils.callStack()
                )
            )
        }

        // The cache wins when it holds a non-empty list and either useCache is true or shopId is
        // empty. For example, useCache=false with shopId "S1" and 2 cached items goes to the
        // network, but the same call with shopId "" returns the 2 cached items.
        if ((useCache || shopId == "") && fromLocal != null && BoolUtils.isTrue(fromLocal.items?.isNotEmpty())) {
            return fromLocal.items
        }

        // A null result covers both a non-zero server code and a transport failure. No error
        // detail reaches this method.
        val fromNet = getThirdPartyTerminalListFromNet(shopId = shopId, platform = platform)
        if (fromNet == null) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "func" to "getThirdPartyTerminalList",
                    "msg" to "getThirdPartyTerminalListFromNet failed",
                    "useCache" to useCache,
                    "shop" to shopId,
                    "platform" to platform,
                    "stackTrace" to LogUtils.callStack()
                )
            )
            return null
        }

        // The result is saved under the caller's shopId, not the one
        // getThirdPartyTerminalListFromNet may have substituted. With shopId "" the list goes to
        // the unprefixed key, which matches the key the local read above used.
        saveThirdPartyTerminalList(shopId = shopId, fromNet)
        // The success is logged only when useCache is true, that is, when the cache was missing or
        // empty and the network had to fill it.
        if (useCache) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "func" to "getThirdPartyTerminalList",
                    "msg" to "getThirdPartyTerminalListFromNet success",
                    "useCache" to useCache,
                    "shop" to shopId,
                    "list" to fromNet,
                    "platform" to platform,
                    "stackTrace" to LogUtils.callStack()
                )
            )
        }
        // The returned items can be null if the server answered code 0 without a list. The caller
        // sees the same null as on a failed fetch.
        return fromNet.items
    }

    /**
     * 获取本地缓存的第三方支付终端列表
     *
     * 使用 shopId 作为缓存 key 的一部分，不同门店的数据互不影响
     *
     * @param shopId 门店 ID
     * @return 缓存的终端列表，无缓存或解析失败返回 null
     *
     * @see getThirdPartyTerminalList
     * @see getThirdPartyTerminalListFromNet
     */
    suspend fun getThirdPartyTerminalListFromLocal(shopId: String): ThirdPartyTerminalListModel? {
        // The key is shopId with the suffix appended and no separator, so "S1" gives
        // "S1third_party_terminal_list". saveThirdPartyTerminalList and
        // clearThirdPartyTerminalList build the same string, and all three must stay in step.
        val key = "${shopId}third_party_terminal_list"
        val jsonObj = AppCache.getString(context, key, "")
        return if (StringUtils.isEmpty(jsonObj)) {
            if (com.fensaren.project_common.cache.CacheKeyWhitelist.getWhitelist().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
            null
        } else {
            try {
                GsonUtils.fromJson(jsonObj, ThirdPartyTerminalListModel::class.java)
            } catch (e: Exception) {
                if (com.fensaren.project_common.cache.CacheKeyWhitelist.getWhitelist().contains(key)) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.callStack()
                        )
                    )
                }
                null
            }
        }
    }

    /**
     * if shopId is empty, use local shopId
     */
    suspend fun getThirdPartyTerminalListFromNet(
        shopId: String,
        platform: String,
        terminalId: String? = null,
        posId: String? = null
    ): ThirdPartyTerminalListModel? {
        // An empty shopId is replaced by the cur_shop_id value from getShopIdFromLocal. That value
        // can itself be empty, in which case the request is sent with an empty shop_id.
        val shopIdLocal = if (shopId.isNotEmpty()) {
            shopId
        } else {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "func" to "getThirdPartyTerminalListFromNet",
                    "msg" to "shopId is empty",
                    "stackTrace" to LogUtils.callStack()
                )
            )
            getShopIdFromLocal()
        }

        val callStack = LogUtils.callStack()
        val resp = withContext(Dispatchers.IO) {
            try {
                // platform goes into "type". A null terminalId or posId is sent as an empty
                // string, so the request always carries all four fields.
                shopApi.queryThirdPartyTerminals(mapOf("type" to platform, "shop_id" to shopIdLocal, "terminal_id" to terminalId.orEmpty(), "pos_id" to posId.orEmpty()))
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<ThirdPartyTerminalListModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<ThirdPartyTerminalListModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // On code 0 the data is returned even if it is null. Any other code gives null, and the
        // server's code and message are dropped.
        return if (resp.code == 0) {
            resp.data
        } else {
            null
        }
    }

    /**
     * 获取班制时区配置门店列表
     * @param userId String 用户id
     */
    suspend fun getTimezoneInfoShopList(userId: String): Result<List<TimezoneInfoShopListItemModel>> {
        val callStack = LogUtils.callStack()

        val resp = withContext(Dispatchers.IO) {
            try {
                shopApi.getTimezoneInfoShops(userId)
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<TimezoneInfoShopListModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<TimezoneInfoShopListModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // Success needs code 0 and a non-empty items list. A code 0 response with an empty list is
        // reported as a failure.
        if (resp.code == 0) {
            resp.data?.items?.let {
                if (it.isNotEmpty()) {
                    return Result.success(resp.data!!.items!!)
                }
            }
        }

        return Result.failure(CommonApiException())
    }

    /**
     * @param shopId String Shop id
     */
    suspend fun getTimezoneShopInfo(shopId: String): Result<TimezoneShopInfoModel> {
        val callStack = LogUtils.callStack()
        val resp = withContext(Dispatchers.IO) {
            try {
                // Fetches through shopApi.getStoreInfo. Only code 0 with non-null data counts as
                // success.
                shopApi.getStoreInfo(shopId)
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<TimezoneShopInfoModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<TimezoneShopInfoModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        return if (resp.code == 0 && resp.data != null) {
            Result.success(resp.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * Reads, increments and writes back the record under pin_login_error_times. If no record
     * exists or it fails to parse, a new PinLoginErrorTimesModel is the base. A stored errorTimes
     * of 2 is saved and returned as 3, and the stored freezeTimeExpiredMillis is carried over
     * unchanged.
     */
    suspend fun incrementPinLoginErrorTimes(): PinLoginErrorTimesModel {
        val model = getPinLoginErrorTimes() ?: PinLoginErrorTimesModel()
        val newErrorTimes = model.errorTimes + 1
        model.errorTimes = newErrorTimes

        val key = "pin_login_error_times"
        // A failed save is only logged, and only for whitelisted keys. The returned model still
        // shows the new count even if the cache kept the old one.
        try {
            val jsonStr = GsonUtils.toJson(model)
            AppCache.saveString(context, key, jsonStr)
        } catch (e: Exception) {
            if (CacheKeyWhitelist.getWhitelist().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
        }
        return model
    }

    /**
     * Reads only the cached operate setting, with no request. It returns false when the cache is
     * missing or unparsable, or when fare_v2 is not true.
     */
    suspend fun isFeeV2(): Boolean {
        val shopSetting = getShopOperateSettingCache()
        return BoolUtils.isTrue(shopSetting?.feature_setting?.fare_v2)
    }

    suspend fun isFreezePinLogin(): Boolean {
        // The lock holds while the current time is at or before the stored expiry. With no record
        // the expiry is 0, so the answer is "not frozen".
        val isFreeze = System.currentTimeMillis() <= (getPinLoginErrorTimes()?.freezeTimeExpiredMillis ?: 0L)
        // When the lock is not active, the whole record is removed, errorTimes included. Calling
        // this between failed attempts therefore resets the count: after freezePinLogin at time T,
        // a check at T + 21,600,001 ms clears everything.
        if (!isFreeze) {
            clearPinLoginErrorTimes()
        }
        return isFreeze
    }

    suspend fun clearPinLoginErrorTimes() {
        val key = "pin_login_error_times"
        // Removes the single record, so both the error count and the freeze expiry go at once.
        AppCache.removeStringSafe(context, key)
    }

    suspend fun clearThirdPartyTerminalList(shopId: String) {
        // Builds the same shopId-prefixed key that getThirdPartyTerminalListFromLocal and
        // saveThirdPartyTerminalList use.
        val key = "${shopId}third_party_terminal_list"
        AppCache.removeStringSafe(context, key)
    }

    /**
     * The save methods share one pattern: serialize with Gson, store the string, and on any
     * exception log it for whitelisted keys only. Nothing is thrown to the caller.
     */
    suspend fun saveAttendanceSetting(model: AttendanceSettingModel) {
        val key = "attendance_setting"

        try {
            val jsonStr = GsonUtils.toJson(model)
            AppCache.saveString(context, key, jsonStr)
        } catch (e: Exception) {
            if (com.fensaren.project_common.cache.CacheKeyWhitelist.getWhitelist().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
        }
    }

    /**
     * Writes to paymentConfigKey, and getPaymentConfiguration calls it after a successful fetch
     * with data.
     */
    suspend fun savePaymentConfiguration(paymentConfiguration: PaymentConfigurationModel) {
        val key = paymentConfigKey

        try {
            val jsonStr = GsonUtils.toJson(paymentConfiguration)
            AppCache.saveString(context, key, jsonStr)
        } catch (e: Exception) {
            if (com.fensaren.project_common.cache.CacheKeyWhitelist.getWhitelist().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
        }
    }

    /**
     * 持久化保存支付终端配置信息到本地存储
     *
     * 按门店隔离缓存
     *
     * @param config 支付终端配置模型
     */
    suspend fun savePaymentTerminalConfig(config: PaymentTerminalConfigModel) {
        // The key is prefixed with the shopId of the locally cached shop. If no shop is cached,
        // the Kotlin template renders null as "null", giving "nullpayment_terminal_config".
        // getPaymentTerminalConfig builds the key the same way, so reads and writes match only
        // while the cached shop is the same.
        val shopInfo = getShopInfoFromLocal()
        val key = "${shopInfo?.shopId}payment_terminal_config"
        try {
            val jsonStr = GsonUtils.toJson(config)
            com.fensaren.project_common.cache.AppCache.saveString(context, key, jsonStr)
        } catch (e: Exception) {
            if (com.fensaren.project_common.cache.CacheKeyWhitelist.getWhitelist().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
        }
    }

    /**
     * Stores the PIN-login shop snapshot that getPinLoginShopInfo reads back from the same key.
     */
    suspend fun savePinLoginShopInfo(shopInfo: PinLoginShopInfoModel) {
        val key = "pin_login_shop_info"

        try {
            val jsonStr = GsonUtils.toJson(shopInfo)
            AppCache.saveString(context, key, jsonStr)
        } catch (e: Exception) {
            if (com.fensaren.project_common.cache.CacheKeyWhitelist.getWhitelist().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
        }
    }

    /**
     * Writes the key that getShiftSetting fills after a successful fetch. No getter for this key
     * appears in this class.
     */
    suspend fun saveShiftSetting(model: ShiftSettingModel) {
        val key = "shift_setting"

        try {
            val jsonStr = GsonUtils.toJson(model)
            AppCache.saveString(context, key, jsonStr)
        } catch (e: Exception) {
            if (com.fensaren.project_common.cache.CacheKeyWhitelist.getWhitelist().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
        }
    }

    /**
     * 持久化保存第三方支付终端列表
     * 按 shopId 隔离缓存
     * @param model 第三方支付终端列表模型
     */
    suspend fun saveThirdPartyTerminalList(shopId: String, model: ThirdPartyTerminalListModel) {
        // The key format must match getThirdPartyTerminalListFromLocal, or cached lists would
        // never be found again.
        val key = "${shopId}third_party_terminal_list"

        try {
            val jsonStr = GsonUtils.toJson(model)
            com.fensaren.project_common.cache.AppCache.saveString(context, key, jsonStr)
        } catch (e: Exception) {
            if (com.fensaren.project_common.cache.CacheKeyWhitelist.getWhitelist().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
        }
    }

    suspend fun resetGuideBannerNeeded() {
        // Stores a boolean false under is_need_guide_banner. Nothing in this class reads it back.
        AppCache.saveBool(context, "is_need_guide_banner", false)
    }

    /**
     * 拉取并更新门店运营设置到本地缓存
     *
     * @param shopId 门店ID
     * @return 更新后的缓存数据，失败返回 null
     */
    suspend fun updateShopOperateSettingCache(shopId: String): ShopOperateSettingModel? {
        // 1. 从云端拉取最新配置
        val result = getShopOperateSetting(shopId)

        // 2. 请求失败，返回 null
        if (result.isFailure) {
            // When the fetch fails, the existing cache is left untouched, so readers keep the
            // older snapshot.
            return null
        }

        // 3. 覆盖保存到缓存
        val settingModel = result.getOrThrow()

        // This is the key getShopOperateSettingCache reads. The fetched model is returned even if
        // saving it failed, so the return value and the cache can differ.
        val key = "cache_module_setting"
        try {
            val jsonStr = GsonUtils.toJson(settingModel)
            com.fensaren.project_common.cache.AppCache.saveString(context, key, jsonStr)
        } catch (e: Exception) {
            if (com.fensaren.project_common.cache.CacheKeyWhitelist.getWhitelist().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
        }

        return settingModel
    }

    /**
     * 拉取并更新门店设置到本地缓存
     *
     * @param shopId 门店ID
     */
    suspend fun updateShopSettingCache(shopId: String) {
        // 1. 从云端拉取最新配置
        val result = getShopSetting(shopId)

        // 2. 请求失败，直接返回
        if (!result.isSuccess) {
            // When the fetch fails, the method returns without touching the cache, and the caller
            // gets no signal because there is no return value.
            return
        }

        // 3. 覆盖保存到缓存
        val settingModel = result.getOrThrow()

        // Writes to the key that getShopSettingCache reads, overwriting any previous snapshot.
        val key = "shop_cache_key_shop_setting"
        try {
            val jsonStr = GsonUtils.toJson(settingModel)
            com.fensaren.project_common.cache.AppCache.saveString(context, key, jsonStr)
        } catch (e: Exception) {
            if (com.fensaren.project_common.cache.CacheKeyWhitelist.getWhitelist().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
        }

        return
    }

    /**
     * 更新或插入第三方支付终端配置
     * @param model 第三方支付终端
     */
    suspend fun upsertThirdPartyTerminal(model: ThirdPartyTerminalItemModel): Result<Boolean> {
        val callStack = LogUtils.callStack()
        val resp = withContext(Dispatchers.IO) {
            try {
                // The terminal model is sent as the request body. Only the response code is
                // checked and the data is ignored. The local terminal-list cache is not updated
                // here.
                shopApi.upsertThirdPartyTerminal(model)
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<Any>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<Any>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // Code 0 gives success(true). Every other outcome gives a bare CommonApiException and
        // never success(false).
        return if (resp.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 检查升级弹窗
     * @param deviceType String 设备类型
     * @param shopId String 门店ID
     * @param orgId String 组织ID
     */
    suspend fun checkUpgradePopup(
        deviceType: String,
        shopId: String,
        orgId: String
    ): UpgradePopupModel? {
        val callStack = LogUtils.callStack()
        val resp = withContext(Dispatchers.IO) {
            try {
                // Uses shopConfigApi instead of shopApi, with the three parameters passed through
                // unchanged.
                shopConfigApi.checkUpgradePopup(deviceType, shopId, orgId)
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<UpgradePopupModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<UpgradePopupModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // A null result means either a failed request, or code 0 with no popup data. The caller
        // cannot tell these apart.
        return if (resp.code == 0) {
            resp.data
        } else {
            null
        }
    }

    suspend fun clearShopSettingCache() {
        val key = "shop_cache_key_shop_setting"
        AppCache.removeBool(context, key)
    }

    /**
     * 删除第三方支付终端配置
     * @param platform String 平台
     * @param shopId String 门店id
     * @param terminalId String 第三方支付统一定义的 terminal id
     * @param posId String terminalId 携带的原始数据
     */
    suspend fun deleteThirdPartyTerminal(
        shopId: String, platform: String, terminalId: String,
        posId: String
    ): Result<Boolean> {
        val callStack = LogUtils.callStack()
        val resp = withContext(Dispatchers.IO) {
            try {
                // Sends the same four fields that getThirdPartyTerminalListFromNet queries with,
                // but every one is required here. The local terminal-list cache is not cleared.
                shopApi.deleteThirdPartyTerminal(mapOf("type" to platform, "shop_id" to shopId, "terminal_id" to terminalId, "pos_id" to posId))
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<Any>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<Any>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // Success depends only on the response code. Any response data is ignored.
        return if (resp.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun freezePinLogin(): PinLoginErrorTimesModel {
        // Keeps the existing errorTimes and sets the expiry 21,600,000 ms ahead, which is 6 × 3600
        // × 1000. For a current time of 1,000,000 the stored expiry becomes 22,600,000, and
        // isFreezePinLogin reports frozen until that moment.
        val model = getPinLoginErrorTimes() ?: PinLoginErrorTimesModel()
        // 冻结 6 小时
        model.freezeTimeExpiredMillis = System.currentTimeMillis() + 21600000L

        val key = "pin_login_error_times"
        // If saving fails, the freeze exists only in the returned model and not in the cache that
        // isFreezePinLogin reads.
        try {
            val jsonStr = GsonUtils.toJson(model)
            AppCache.saveString(context, key, jsonStr)
        } catch (e: Exception) {
            if (CacheKeyWhitelist.getWhitelist().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
        }
        return model
    }

    /**
     * 获取考勤设置
     */
    suspend fun getAttendanceSetting(shopId: String): AttendanceSettingModel? {
        val callStack = LogUtils.callStack()

        val resp = withContext(Dispatchers.IO) {
            try {
                shopApi.getAttendanceSetting(shopId)
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<AttendanceSettingModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<AttendanceSettingModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // On code 0 with data, the setting is written to the cache before it is returned. Code 0
        // without data returns null and leaves the cache alone. On failure, null comes back with
        // no fallback to getAttendanceSettingFromLocal.
        if (resp.code == 0) {
            val data = resp.data
            if (data != null) {
                saveAttendanceSetting(data)
            }
            return resp.data
        }

        return null
    }

    /**
     * 获取本地缓存的考勤设置
     */
    suspend fun getAttendanceSettingFromLocal(): AttendanceSettingModel? {
        // Reads the key that saveAttendanceSetting writes, which getAttendanceSetting fills after
        // each successful fetch.
        val key = "attendance_setting"
        val jsonObj = AppCache.getString(context, key, "")
        return if (StringUtils.isEmpty(jsonObj)) {
            if (com.fensaren.project_common.cache.CacheKeyWhitelist.getWhitelist().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
            null
        } else {
            try {
                GsonUtils.fromJson(jsonObj, AttendanceSettingModel::class.java)
            } catch (e: Exception) {
                if (com.fensaren.project_common.cache.CacheKeyWhitelist.getWhitelist().contains(key)) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.callStack()
                        )
                    )
                }
                null
            }
        }
    }

    suspend fun getAutoBatchSettlementSetting(): AutoBatchSettlementSettingModel? {
        // No request and no AppCache access. The value comes straight from DataCacheUtil.
        return DataCacheUtil.getAutoBatchSettlementSetting()
    }

    /**
     * 获取外卖平台列表
     * @param country String 国家
     */
    suspend fun getDeliveryPlatformList(country: String): Result<List<DeliveryPlatformListItemModel>> {
        val callStack = LogUtils.callStack()
        val resp = withContext(Dispatchers.IO) {
            try {
                // The only filter in the request body is the country string.
                shopApi.queryThirdPartyPlatforms(mapOf("country" to country))
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<DeliveryPlatformListModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<DeliveryPlatformListModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // Success needs code 0 and a non-empty platform_list. An empty list from the server is a
        // failure.
        if (resp.code == 0) {
            resp.data?.platform_list?.let {
                if (it.isNotEmpty()) {
                    return Result.success(resp.data!!.platform_list!!)
                }
            }
        }

        return Result.failure(CommonApiException())
    }

    /**
     * 获取配送设置
     * @param shopId String 门店ID
     */
    suspend fun getDeliverySetting(shopId: String): Result<DeliverySettingModel> {
        val callStack = LogUtils.callStack()
        val resp = withContext(Dispatchers.IO) {
            try {
                shopApi.getDeliverySetting(shopId)
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<DeliverySettingModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<DeliverySettingModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // Only code 0 with non-null data counts as success.
        return if (resp.code == 0 && resp.data != null) {
            Result.success(resp.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * 查询正在班次的员工
     */
    suspend fun getOnGoingShiftStaffs(shopId: String): Result<List<OnGoingShiftStaffItemModel>> {
        val callStack = LogUtils.callStack()

        val resp = withContext(Dispatchers.IO) {
            try {
                shopApi.getOnGoingShiftStaffs(shopId)
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<OnGoingShiftStaffModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<OnGoingShiftStaffModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // An empty staff list is a failure, not a success with no items, so callers cannot use it
        // to mean "nobody on shift".
        if (resp.code == 0) {
            resp.data?.items?.let {
                if (it.isNotEmpty()) {
                    return Result.success(resp.data!!.items!!)
                }
            }
        }

        return Result.failure(CommonApiException())
    }


    /**
     * 获取线上订单录入配置
     * @param shopId String 门店ID
     */
    suspend fun getOnlineOrderEntryConfig(shopId: String): Result<OnlineOrderEntryConfigModel> {
        val callStack = LogUtils.callStack()
        val resp = withContext(Dispatchers.IO) {
            try {
                // The config is queried with a body holding only shop_id. Only code 0 with
                // non-null data succeeds.
                shopApi.queryOnlineOrderEntryConfig(mapOf("shop_id" to shopId))
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<OnlineOrderEntryConfigModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<OnlineOrderEntryConfigModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        return if (resp.code == 0 && resp.data != null) {
            Result.success(resp.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getPaymentConfiguration(shopId: String): Result<PaymentConfigurationModel?> {
        val callStack = LogUtils.callStack()

        val resp = withContext(Dispatchers.IO) {
            try {
                shopApi.getPaymentConfiguration(shopId)
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<PaymentConfigurationModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<PaymentConfigurationModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // Code 0 is success even with null data, so the Result type is nullable. The cache is
        // written only when data is present, so a null response leaves the previous configuration
        // cached.
        if (resp.code == 0) {
            resp.data?.let {
                savePaymentConfiguration(it)
            }

            return Result.success(resp.data)
        }

        return Result.failure(CommonApiException())
    }

    /**
     * 获取当前门店缓存的支付终端配置信息
     *
     * @return 支付终端配置模型，无缓存或解析失败返回 null
     *
     * ## 调用示例
     * ```kotlin
     * // 从缓存获取配置信息
     * val config = shopRepository.getPaymentTerminalConfig()
     * ```
     */
    suspend fun getPaymentTerminalConfig(): PaymentTerminalConfigModel? {
        val shopInfo = getShopInfoFromLocal()
        // Uses the same locally-cached-shop prefix as savePaymentTerminalConfig, so switching the
        // cached shop switches which config is read.
        val key = "${shopInfo?.shopId}payment_terminal_config"
        val jsonObj = com.fensaren.project_common.cache.AppCache.getString(context, key, "")
        return if (StringUtils.isEmpty(jsonObj)) {
            if (com.fensaren.project_common.cache.CacheKeyWhitelist.getWhitelist().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
            null
        } else {
            try {
                GsonUtils.fromJson(jsonObj, PaymentTerminalConfigModel::class.java)
            } catch (e: Exception) {
                if (com.fensaren.project_common.cache.CacheKeyWhitelist.getWhitelist().contains(key)) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.callStack()
                        )
                    )
                }
                null
            }
        }
    }

    suspend fun getPinLoginErrorTimes(): PinLoginErrorTimesModel? {
        // The single lockout record shared by incrementPinLoginErrorTimes, freezePinLogin,
        // isFreezePinLogin and clearPinLoginErrorTimes.
        val key = "pin_login_error_times"
        val jsonObj = AppCache.getString(context, key, "")
        return if (StringUtils.isEmpty(jsonObj)) {
            if (CacheKeyWhitelist.getWhitelist().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
            null
        } else {
            try {
                GsonUtils.fromJson(jsonObj, PinLoginErrorTimesModel::class.java)
            } catch (e: Exception) {
                if (CacheKeyWhitelist.getWhitelist().contains(key)) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.callStack()
                        )
                    )
                }
                null
            }
        }
    }

    suspend fun getPinLoginShopInfo(): PinLoginShopInfoModel? {
        // Reads back what savePinLoginShopInfo stored. Missing or unparsable data gives null.
        val key = "pin_login_shop_info"
        val jsonObj = AppCache.getString(context, key, "")
        return if (StringUtils.isEmpty(jsonObj)) {
            if (CacheKeyWhitelist.getWhitelist().contains(key)) {
                LogUtils.writeLog(
                    "Exception",
                    mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
            null
        } else {
            try {
                GsonUtils.fromJson(jsonObj, PinLoginShopInfoModel::class.java)
            } catch (e: Exception) {
                if (CacheKeyWhitelist.getWhitelist().contains(key)) {
                    LogUtils.writeLog(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to key,
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to LogUtils.callStack()
                        )
                    )
                }
                null
            }
        }
    }

    suspend fun getPinLoginSupport(shopId: String): Result<Boolean> {
        val callStack = LogUtils.callStack()

        val resp = withContext(Dispatchers.IO) {
            try {
                shopApi.getPinLoginSupport(shopId)
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<PinLoginSupportModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<PinLoginSupportModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // Code 0 with data gives success holding whether is_support is true. Missing data is a
        // failure, not success(false).
        return if (resp.code == 0 && resp.data != null) {
            Result.success(BoolUtils.isTrue(resp.data!!.is_support))
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun getShiftSetting(shopId: String): ShiftSettingModel? {
        val callStack = LogUtils.callStack()
        val resp = withContext(Dispatchers.IO) {
            try {
                shopApi.getShiftSetting(shopId)
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<ShiftSettingModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<ShiftSettingModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // On code 0 with data, the setting is written to the shift_setting cache through
        // saveShiftSetting before it is returned. Any failure returns null with no fallback to a
        // cached copy.
        if (resp.code == 0) {
            val data = resp.data
            if (data != null) {
                saveShiftSetting(data)
            }
            return resp.data
        }

        return null
    }

    /**
     * 获取门店账号列表
     * @param shopId String 门店ID
     */
    suspend fun getShopAccountList(shopId: String): Result<List<ShopAccountListItemModel>> {
        val callStack = LogUtils.callStack()
        val resp = withContext(Dispatchers.IO) {
            try {
                shopApi.getShopAccounts(shopId)
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<ShopAccountListModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<ShopAccountListModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        // Success needs code 0 and a non-empty account list, which is returned unfiltered.
        if (resp.code == 0) {
            resp.data?.items?.let {
                if (it.isNotEmpty()) {
                    return Result.success(it)
                }
            }
        }

        return Result.failure(CommonApiException())
    }

    suspend fun getShopDetailById(shopId: String): Result<ShopsItemModel> {
        // An empty shopId fails early with a parameter exception, before any request.
        if (shopId.isEmpty()) {
            return Result.failure(CommonParamException("shopId can't be empty,call stack: ${LogUtils.callStack()}"))
        }

        val reqData = mapOf(
            "shop_id" to shopId
        )

        val callStack = LogUtils.callStack()
        val resp = withContext(Dispatchers.IO) {
            try {
                // Unlike getShopInfoById, the body is a plain shop_id map and the response data is
                // a single shop, not a list.
                shopApi.queryShopItemDetail(reqData)
            } catch (e: HttpException) {
                val errorBodyMsg = e.response()?.errorBody()?.string()
                val exception = CommonApiException(errorBodyMsg)
                BaseModel<ShopsItemModel>(code = exception.code, msg = exception.msg, data = null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val exception = CommonApiException(e)
                BaseModel<ShopsItemModel>(code = exception.code, msg = exception.msg, data = null)
            }
        }

        if (resp.code == 0 && resp.data != null) {
            return Result.success(resp.data!!)
        }

        return Result.failure(CommonApiException())
    }

    suspend fun getShopIdFromLocal(): String {
        // Reads the current shop id from cur_shop_id. An empty value is logged but still returned,
        // and getThirdPartyTerminalListFromNet then sends it as is.
        val shopId = AppCache.getString(context, "cur_shop_id", "")

        if (shopId.isEmpty()) {
            LogUtils.writeLog(
                "Exception", mapOf(
                    "func" to "getShopIdFromLocal",
                    "callStack" to LogUtils.callStack()
                )
            )
        }

        return shopId
    }
}
