/*
 * Bridges actions sent from a web page to app behaviour: handleReceivedEvent dispatches on the
 * action string, launches work on viewModelScope, and returns whether the action was recognised.
 * For scans, the web callback is kept in pendingCallback until deliverResult answers it. Other
 * actions emit on refresh, guide or login buses, or navigate back. initialize passes the three
 * repositories to initRepositories.
 */
package com.fensaren.phone_common.web_page.view_model

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.viewModelScope
import app.events.RefreshEventBus
import app.guide.Step2EventBus
import app.navigation.WebViewNavigator
import app.renbetor.RenbeTorUrlProvider
import router.WebPageRouter
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.login.model.LoginInfoModel
import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.launch
import login.LoginEventBus
import initializer.initRepositories
import results.JsonResults

class WebPageViewModel(
    private val loginRepository: LoginRepository,
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository
) : DataProtocolViewModel(userRepository, shopRepository) {

    /**
     * Only one scan callback is held at a time, so a second toScan replaces an unanswered first
     * one.
     */
    private var pendingCallback: ((Any?) -> Unit)? = null

    fun initialize() {
        initRepositories(loginRepository, userRepository, shopRepository)
    }

    fun openPage(context: Context, path: String?) {
        // Null or blank paths open nothing; otherwise the path is appended directly to the PHONE
        // prefix with no separator added.
        if (path.isNullOrBlank()) return
        val url = RenbeTorUrlProvider.PHONE + path
        WebViewNavigator.openWebView(url, false)
    }

    /** 跨 Activity 回调：扫码页返回结果后触发 */
    fun deliverResult(code: Int = 0, msg: String = "", data: Map<String, Any>? = null) {
        // Clearing after invoking means each scan request gets one answer; a later call with
        // nothing pending does nothing.
        pendingCallback?.invoke(JsonResults.buildResult(code, msg, data))
        pendingCallback = null
    }

    fun handleReceivedEvent(
        context: Context?,
        action: String,
        data: Map<String, Any>,
        callback: (Any?) -> Unit
    ): Boolean {
        // Handled branches return true at once, even when their work is still running in a
        // launched coroutine.
        when (action) {
            // WEB → APP: 扫码
            "toScan" -> {
                // The callback is stored even when context is null, in which case no activity
                // starts and it stays pending.
                pendingCallback = callback
                if (context != null) {
                    // A missing or non-string type becomes an empty string.
                    val type = data["type"] as? String ?: ""
                    (context as Activity).startActivity(
                        Intent("com.fensaren.phone_scan.activity.ScanActivity")
                            .putExtra("scan_type", type)
                    )
                }
                return true
            }
            // 任意 → APP : 向 WEB 返回用户信息
            "getUserInfo" -> {
                viewModelScope.launch {
                    val shopInfo = getUserInfo()
                    // This runs after getUserInfo finishes, after this method has already returned
                    // true.
                    callback.invoke(JsonResults.buildResult(data = shopInfo))
                }
                return true
            }

            // WEB → APP：等效手动刷新
            "reloadData" -> {
                val target = data["target"] as? String ?: ""
                handleReloadData(target)
                return true
            }

            // WEB → APP ：Step 相关完成事件统一处理
            "maskGuideCompleted" -> {
                viewModelScope.launch {
                    // Only the third_step_guide type acts; other types do nothing but still report
                    // the action as handled.
                    when (data["type"]) {
                        // Step 2 完成 → 发送完成事件 & 关闭 WebView
                        "third_step_guide" -> {
                            Step2EventBus.emitStep2Finish()
                            WebPageRouter.navigateBack()
                        }
                    }
                }
                return true
            }

            // WEB → APP: 注册完成后跳转到登录页面
            "toLogin" -> {
                viewModelScope.launch {
                    val username = data["username"] as? String ?: ""
                    val password = data["password"] as? String ?: ""
                    // Missing credentials are sent as empty strings, and navigation back happens
                    // only after the emit returns.
                    LoginEventBus.getLoginEvents().emit(
                        EventModel(
                            event = "web_page_register_success",
                            data = LoginInfoModel(username, password)
                        )
                    )
                    WebPageRouter.navigateBack()
                }
                return true
            }

        }
        return false
    }

    private fun handleReloadData(target: String) {
        viewModelScope.launch {
            // Unknown targets, including an empty one, do nothing.
            when(target) {
                "table" -> RefreshEventBus.refreshEvents.emit(EventModel("refresh_table_page"))
                "store" -> {
                    viewModelScope.launch {
                        val userInfo = userRepository.getUserInfoFromLocal()
                        // With no local user or shopId, the cache update gets an empty store id;
                        // the refresh is emitted only after that update.
                        val storeId = userInfo?.user?.shopId ?: ""
                        shopRepository.updateShopSettingCache(storeId)
                        RefreshEventBus.emitRefresh()
                    }
                }
                // 刷新呼叫服务员入口
                "call_waiter" -> RefreshEventBus.refreshEvents.emit(EventModel("refresh_call_waiter_entry"))
            }
        }
    }
}
