/*
 * Keeps process-wide in-memory copies of shop settings and lists. clearAll resets every cache
 * except the batch settlement setting. That setting is read lazily from AppCache JSON, and a
 * default is built and saved when nothing valid is stored. The cloud auto-print conditions come
 * from the repository. Both getters return the held value when useCache is true and it is
 * non-null.
 */
package app.cache2

import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import app.log.LogUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.data.crm.model.TopUpRuleModel
import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.table.model.TableFilterGroupListItemModel
import com.fensaren.data.dish.model.ExtraModel
import com.fensaren.project_common.cache.AppCache
import com.fensaren.project_common.cache.CacheKeyWhitelist
import java.util.concurrent.CopyOnWriteArrayList

object DataCacheUtil {
    // 外卖设置
    var deliverySetting: DeliverySettingModel? = null

    // 菜品设置
    var dishSetting: DishSettingModel? = null

    // 云自动打印设置
    var cloudAutoPrintSetting: List<Map<String, Any?>>? = null

    // 批量结账设置
    var autoBatchSettlementSetting: AutoBatchSettlementSettingModel? = null

    // 充值规则列表
    val topUpRules = mutableStateListOf<TopUpRuleModel>()

    // 桌台分组
    var tableFilterGroups = mutableStateListOf<TableFilterGroupListItemModel>()

    /**
     * Copy-on-write lists let other threads iterate while the list is being changed, without a
     * ConcurrentModificationException.
     */
    var extraModels = CopyOnWriteArrayList<ExtraModel>()

    var extraModelCache = CopyOnWriteArrayList<ExtraModel>()

    // 清理缓存（批量结账设置除外）
    fun clearAll() {
        // The Compose state lists are cleared in place rather than replaced, so code already
        // holding them keeps the same instance.
        topUpRules.clear()
        deliverySetting = null
        tableFilterGroups.clear()
        extraModels.clear()
        extraModelCache.clear()
        dishSetting = null
        cloudAutoPrintSetting = null
    }

    /**
     * Every path returns non-null: cached, parsed from AppCache, or a freshly saved default.
     */
    suspend fun getAutoBatchSettlementSetting(useCache: Boolean = true): AutoBatchSettlementSettingModel? {
        if (useCache && autoBatchSettlementSetting != null) {
            return autoBatchSettlementSetting
        }
        val app = Utils.getApp()
        val key = "AutoBatchSettlementSettingForSale"

        val json = AppCache.getString(app, key, "")

        autoBatchSettlementSetting = if (StringUtils.isEmpty(json)) {
            // A missing value is logged only for keys in CacheKeyWhitelist.
            if (CacheKeyWhitelist.keys().contains(key)) {
                LogUtils.writeLog(
                    "Exception", mapOf(
                        "func" to "getModel",
                        "key" to key,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
            null
        } else {
            try {
                // A parse failure yields null, which then falls through to the default below.
                GsonUtils.fromJson(json, AutoBatchSettlementSettingModel::class.java)
            } catch (e: Exception) {
                if (CacheKeyWhitelist.keys().contains(key)) {
                    LogUtils.writeLog(
                        "Exception", mapOf(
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
        // Example: stored string empty gives null here, so a default model is built and saved as
        // JSON, and a later call with useCache false parses that saved JSON.
        if (autoBatchSettlementSetting != null) return autoBatchSettlementSetting
        autoBatchSettlementSetting = AutoBatchSettlementSettingModel()

        // A failed save is only logged; the default is still kept in memory and returned.
        try {
            val json = GsonUtils.toJson(autoBatchSettlementSetting)
            AppCache.saveString(app, key, json)
        }catch (e: Exception){
            if (CacheKeyWhitelist.keys().contains(key)) {
                LogUtils.writeLog(
                    "Exception", mapOf(
                        "func" to "saveModel",
                        "key" to key,
                        "errName" to e.javaClass.simpleName,
                        "errMsg" to e.message,
                        "stackTrace" to LogUtils.callStack()
                    )
                )
            }
        }
        return autoBatchSettlementSetting
    }

    /**
     * On success the response map's auto_print_conditions entry becomes the cache, or null if that
     * entry is absent or not a list. On failure the earlier value stays, so useCache false can
     * return older data.
     */
    suspend fun getCloudAutoPrintSetting(cloudPrinterRepository: CloudPrinterRepository, shopId: String,useCache: Boolean = true,): List<Map<String, Any?>>? {
        if (useCache && cloudAutoPrintSetting != null) {
            return cloudAutoPrintSetting
        }
        val cloudPrintSettingResult = cloudPrinterRepository.getCloudAutoPrintSetting(shopId)
        if (cloudPrintSettingResult.isSuccess) {
            cloudAutoPrintSetting  = (cloudPrintSettingResult.getOrThrow() as Map<*, *>)["auto_print_conditions"] as? List<Map<String, Any?>>
        }

        // Failure is only logged as a warning.
        if (cloudPrintSettingResult.exceptionOrNull() != null){
            Log.w("DEBUG.net_err", "getCloudAutoPrintSetting failed! or no auto printer here!")
        }
        return cloudAutoPrintSetting
    }

    /**
     * JvmName avoids a JVM signature clash with the property's own generated setter. This sets
     * memory only and writes nothing to AppCache.
     */
    @JvmName("updateAutoBatchSettlementSetting")
    fun setAutoBatchSettlementSetting(setting: AutoBatchSettlementSettingModel?) {
        autoBatchSettlementSetting = setting
    }



}
