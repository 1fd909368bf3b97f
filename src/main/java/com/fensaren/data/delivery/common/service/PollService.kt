package com.fensaren.data.delivery.common.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import dagger.hilt.android.AndroidEntryPoint
import app.delivery.token.DeliveryTokenStore
import app.log.LogUtils
import app.user.api.UserPermissionApi
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.project_common.net.HttpClients
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.poll.callback.RequestRegistry
import app.poll.callback.RequestState

@AndroidEntryPoint
class PollService : Hilt_PollService() {

    private val poller = RequestRegistry()

    companion object {
        // Shared across all service instances. It is reset on disconnect and in onDestroy.
        private var connected = false
        private val connection = PollConnection()
        private var following = false

        /**
         * Starts the poll of [platform] for [shopId], or stops it when [isCancel]: the first call binds the service
         * (onBind takes the request from the intent), later ones hand the request to its registry.
         */
        fun submit(context: Context, shopId: String, platform: String, isCancel: Boolean) {
            if (!connected) context.applicationContext.bindService(Intent(context, PollService::class.java).putExtra("shopId", shopId)
                .putExtra("platform", platform).putExtra("isCancel", isCancel), connection, Context.BIND_AUTO_CREATE)
            connection.binder?.submitRequest(shopId, platform, isCancel)
        }

        /** Once per process: a delivery platform's token turning valid starts its poll for the user's shop, invalid stops it. */
        fun follow(context: Context) {
            if (following) return
            following = true
            val app = context.applicationContext
            val users = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
            CoroutineScope(Dispatchers.Main).launch {
                DeliveryTokenStore.tokenFlow.collect { token ->
                    if (token.platform == Platform.default_) return@collect
                    submit(app, users.getUserInfoFromLocal()?.user?.shopId.orEmpty(), token.platform.name, token.tokenStatus != "valid")
                }
            }
        }
    }

    class PollConnection : ServiceConnection {
        var binder: RequestRegistry? = null

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // Set even when no binder arrives.
            connected = true
            if (binder == null) return
            this.binder = binder as RequestRegistry
            LogUtils.writeLog("PollService", mapOf("msg" to "onServiceConnected"))
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            LogUtils.writeLog("PollService", mapOf("msg" to "onServiceDisconnected"))
            connected = false
        }
    }
    override fun onBind(intent: Intent?): IBinder? {
        val shopId = intent?.getStringExtra("shopId")
        val platform = intent?.getStringExtra("platform")
        // A missing extra defaults to cancel (true), but a null intent yields null, which the ==
        // true check below turns into false.
        val isCancel = intent?.getBooleanExtra("isCancel", true)
        RequestState.currentShopId = shopId ?: ""
        poller.submitRequest(shopId ?: "", platform ?: "", isCancel == true)
        return poller
    }
    override fun onCreate() {
        // Resubmit the platforms that were queued before the service was created
        if (RequestState.pendingIds.isNotEmpty()) {
            // Iterate a copy so that submissions touching the pending list cannot disturb the
            // loop. Every entry reuses the current shop id.
            val pendingItems = mutableListOf<String>()
            pendingItems.addAll(RequestState.pendingIds)
            pendingItems.forEach { platform ->
                poller.submitRequest(RequestState.currentShopId, platform, false)
            }
         }
        // Clear the list so a later onCreate does not resubmit the same platforms.
        RequestState.pendingIds.clear()
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }
    override fun onDestroy() {
        poller.publishAll()
        connected = false
        LogUtils.writeLog("PollService", mapOf("msg" to "PollService onDestroy"))
        super.onDestroy()
    }
}
