/*
 * Reads and writes per-shop auto-print settings as JSON strings in AppCache, under a key built
 * from the shop id, service type and service method. The three-argument reader sends e_menu to its
 * own key and default, and every other type to the two-argument reader. That reader also tops up
 * the condition list from the matching default. Empty or unparseable cache entries fall back to a
 * default model, and cache problems are logged only for whitelisted keys.
 */
package app.printer.autoprint

import app.log.LogUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.printer.print.bluetooth.model.AutoPrintModel
import com.fensaren.data.printer.print.bluetooth.model.DefaultSettingClass
import com.fensaren.project_common.cache.AppCache
import com.fensaren.project_common.cache.CacheKeyWhitelist

object AutoPrinterHelper {
    suspend fun getAutoPrintSetting(shopId: String, serviceMethod: String): AutoPrintModel? {
        // Any method other than eat_first_pay_later, an empty string included, counts as pay-first
        // and gets the after-pay default and key.
        val defaultModel= if (serviceMethod != "eat_first_pay_later") DefaultSettingClass.eatAfterPayDefault else DefaultSettingClass.eatBeforePayDefault
        val key= if (serviceMethod != "eat_first_pay_later") "preference_key_auto_print_pay_first_eat_later_$shopId" else "preference_key_auto_print_eat_first_pay_later_$shopId"
        // fallback value is a separately fetched default instance
        var model:AutoPrintModel?=if (serviceMethod != "eat_first_pay_later") DefaultSettingClass.eatAfterPayDefault else DefaultSettingClass.eatBeforePayDefault
        val json = AppCache.getString(Utils.getApp(),key,"")
        if (StringUtils.isEmpty(json)){
            // An empty entry is not treated as a failure: it is logged only for whitelisted keys,
            // and the preset default is kept.
            if (key in CacheKeyWhitelist.whitelistedKeys()) LogUtils.writeLog("Exception", mapOf("func" to "getModel", "key" to key, "stackTrace" to LogUtils.callStack()))
        }
        else{
            model = try{
                GsonUtils.fromJson(json, AutoPrintModel::class.java)
            }
            catch (e: Exception) {
                if (key in CacheKeyWhitelist.whitelistedKeys()) LogUtils.writeLog("Exception", mapOf("func" to "getModel", "key" to key, "errName" to e::class.java.simpleName, "errMsg" to e.message, "stackTrace" to LogUtils.callStack()))
                // A parse failure keeps the default assigned above instead of throwing.
                model
            }
        }
        // Merging runs only when the list is missing or its size differs from the default's. For
        // example, default receipts A, B, C against cached A, C gives 2 ≠ 3, so B is appended. A
        // cached A, B, D has size 3 and is left as is.
        if (model == null || model.auto_print_conditions == null || defaultModel.auto_print_conditions.size != model.auto_print_conditions?.size) {
            //add missing items
            if (model != null && model.auto_print_conditions == null) model = model.copy(auto_print_conditions = ArrayList())
            for (defaultCondition in defaultModel.auto_print_conditions) {
                val searchedCondition =
                    if (model == null || model.auto_print_conditions == null) null
                    else ArrayList(model.auto_print_conditions!!.filter {
                        it.print_receipts == defaultCondition.print_receipts
                    })
                // A condition counts as present when any cached item has the same print_receipts;
                // extra cached items are kept, and a null model stays null.
                if ((searchedCondition == null || searchedCondition.isEmpty()) && model != null) {
                    model.auto_print_conditions?.add(defaultCondition)
                }
            }
        }
        return model
    }


    /**
     * e_menu settings skip the condition merge, so the cached model is returned exactly as parsed.
     */
    suspend fun getAutoPrintSetting(shopId: String, serviceType: String, serviceMethod: String): AutoPrintModel? {
        if (serviceType == "e_menu") {
            val key="preference_key_auto_print_emenu_${shopId}"
            var model:AutoPrintModel?=DefaultSettingClass.eMenuDefault
            val json = AppCache.getString(Utils.getApp(),key,"")
            if (StringUtils.isEmpty(json)) {
                if (key in CacheKeyWhitelist.whitelistedKeys()) LogUtils.writeLog("Exception", mapOf("func" to "getModel", "key" to key, "stackTrace" to LogUtils.callStack()))
            } else {
                model = try {
                    GsonUtils.fromJson(json, AutoPrintModel::class.java)
                } catch (e: Exception) {
                    if (key in CacheKeyWhitelist.whitelistedKeys()) LogUtils.writeLog("Exception", mapOf("func" to "getModel", "key" to key, "errName" to e::class.java.simpleName, "errMsg" to e.message, "stackTrace" to LogUtils.callStack()))
                    model
                }
            }
            return model
        }
        else {
            return getAutoPrintSetting(shopId, serviceMethod)
        }
    }

    suspend fun saveAutoPrintSetting(shopId: String, serviceType: String, serviceMethod: String,autoPrintSetting: AutoPrintModel) {
        // The key choice mirrors both readers, so a saved model is read back from the same entry;
        // save errors are swallowed after the optional log.
        val key= if (serviceType == "e_menu") "preference_key_auto_print_emenu_$shopId"
        else
        {
            if (serviceMethod == "eat_first_pay_later") "preference_key_auto_print_eat_first_pay_later_$shopId"
            else "preference_key_auto_print_pay_first_eat_later_$shopId"
        }
        try {
            val json = GsonUtils.toJson(autoPrintSetting)
            AppCache.saveString(Utils.getApp(),key,json)
        } catch (e: Exception) {
            // Only log if the key is in the whitelist
            if (key in CacheKeyWhitelist.whitelistedKeys()) LogUtils.writeLog("Exception", mapOf("func" to "saveModel", "key" to key, "errName" to e::class.java.simpleName, "errMsg" to e.message, "stackTrace" to LogUtils.callStack()))
        }
    }
}
