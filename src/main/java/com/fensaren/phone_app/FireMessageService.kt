/*
 * Receives Firebase Cloud Messaging tokens and data messages. A new token is registered with the
 * message center for the logged-in user on a background IO scope that lives as long as the
 * service. Data messages that carry msg_type become WebSocketEventModel and are published on
 * WebSocketEventBus, the same bus that socket frames reach.
 */
package com.fensaren.phone_app

import com.fensaren.data.manage.repository.MessageCenterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.websocket.WebSocketEventBus
import com.fensaren.phone_common.websocket.model.WebSocketEventModel
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import javax.inject.Inject
import logging.Logger

@AndroidEntryPoint
class FireMessageService : Hilt_FireMessageService() {

    @Inject
    lateinit var messageCenterRepository: MessageCenterRepository

    @Inject
    lateinit var userRepository: UserRepository

    /**
     * SupervisorJob keeps one failed registration from cancelling later ones; onDestroy cancels
     * the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        scope.launch { registerToken(token) }
    }

    suspend fun registerToken(token: String): Result<Boolean> {
        val userId = userRepository.getUserId()
        // A blank user ID means no one is logged in, so the token is not sent and a failure is
        // returned.
        if (userId.isBlank()) return Result.failure(IllegalStateException("not logged in"))
        return messageCenterRepository.setToken(token, userId)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data = message.data
        // Messages without msg_type are dropped before logging. Missing fields default to empty,
        // and a missing or non-numeric custom_data_type defaults to 0.
        val msgType = data["msg_type"] ?: return
        Logger.log("message-received === %s", data.toString())
        WebSocketEventBus.emit(
            WebSocketEventModel(
                biz_id = data["biz_id"] ?: "",
                msg_type = msgType,
                custom_data_type = data["custom_data_type"]?.toIntOrNull() ?: 0,
                custom_data = data["custom_data"] ?: ""
            )
        )
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
