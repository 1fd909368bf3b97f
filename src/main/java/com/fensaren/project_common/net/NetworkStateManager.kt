/*
 * Turns connectivity broadcasts into two optional callbacks. connectivityManager is lateinit, so
 * it must be assigned before the first broadcast arrives.
 */
package com.fensaren.project_common.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

object NetworkStateManager {
    /**
     * 为 true 时忽略下一次网络变化广播，并复位为 false
     */
    var isReconnecting = false

    lateinit var connectivityManager: ConnectivityManager
    var onNetworkAvailable: (() -> Unit)? = null
    var onNetworkLost: (() -> Unit)? = null

    val networkBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isReconnecting) {
                isReconnecting = false
                return
            }
            // A null active network is treated as lost, the same as one that is not connected.
            val info = connectivityManager.activeNetworkInfo

            if (info?.isConnected == true) {
                onNetworkAvailable?.invoke()
            } else {
                onNetworkLost?.invoke()
            }
        }
    }
}
