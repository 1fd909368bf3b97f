package com.fensaren.data.delivery.common.service

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import dagger.hilt.android.AndroidEntryPoint
import app.log.LogUtils
import app.poll.callback.RequestRegistry
import app.poll.callback.RequestState

@AndroidEntryPoint
class PollService : Hilt_PollService() {

    private val poller = RequestRegistry()

    companion object {
        // Shared across all service instances. It is reset on disconnect and in onDestroy.
        private var connected = false
        private val connection = PollConnection()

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
        val token = intent?.getStringExtra("shopId")
        val platform = intent?.getStringExtra("platform")
        // A missing extra defaults to cancel (true), but a null intent yields null, which the ==
        // true check below turns into false.
        val isCancel = intent?.getBooleanExtra("isCancel", true)
        RequestState.currentToken = token ?: ""
        poller.submitRequest(token ?: "", platform ?: "", isCancel == true)
        return poller
    }
    override fun onCreate() {
        // Resubmit the platforms that were queued before the service was created
        if (RequestState.pendingIds.isNotEmpty()) {
            // Iterate a copy so that submissions touching the pending list cannot disturb the
            // loop. Every entry reuses the current token.
            val pendingItems = mutableListOf<String>()
            pendingItems.addAll(RequestState.pendingIds)
            pendingItems.forEach { platform ->
                poller.submitRequest(RequestState.currentToken, platform, false)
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
