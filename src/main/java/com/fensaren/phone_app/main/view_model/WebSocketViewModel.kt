/*
 * Keeps one OkHttp WebSocket open for the signed-in shop and forwards bus events to a single
 * replaceable callback. Collection from the bus starts before the first connect and lasts as long
 * as the view model, so events that arrive while no callback is registered are dropped, not
 * queued. Frames carrying msg_type are republished on the bus, and a frame that carries only
 * channel stores that channel. A failed socket reconnects after five seconds, and clearing the
 * view model closes the socket.
 */
package com.fensaren.phone_app.main.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.format.AppRuntimeConfig
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.websocket.WebSocketEventBus
import com.fensaren.phone_common.websocket.model.ConnectedDataModel
import com.fensaren.phone_common.websocket.model.WebSocketEventModel
import com.google.gson.JsonParser
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.TimeUnit

/**
 * The shop's live event socket. Socket frames and push messages both reach the bus; the bus hands
 * each event to the registered callback on the main thread. The system property "ws.base.url" points
 * the socket elsewhere (the backend stand-in of a test run).
 */
class WebSocketViewModel(
    private val userRepository: UserRepository,
    private val shopRepository: ShopRepository
) : ViewModel() {

    private var callback: ((WebSocketEventModel) -> Unit)? = null
    private var webSocket: WebSocket? = null
    /**
     * Pings every 30 seconds, so a dead connection shows up as onFailure and triggers the
     * reconnect.
     */
    private val client = OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build()
    /**
     * Written from OkHttp's listener thread; stays null until a channel frame arrives.
     */
    var channel: String? = null
        private set

    init {
        viewModelScope.launch {
            WebSocketEventBus.events.collect { event -> callback?.invoke(event) }
        }
        connect()
    }

    fun registerCallback(callback: (WebSocketEventModel) -> Unit) {
        this.callback = callback
    }

    fun removeCallback() {
        callback = null
    }

    /** Opens the socket for the signed-in user's shop, closing the one before (the main screen reconnects after a shop switch). */
    fun connect() {
        viewModelScope.launch {
            val userInfo = userRepository.getUserInfoFromLocal()
            // Missing user info gives an empty token and shop ID, and the request is still sent.
            val token = userInfo?.token.orEmpty()
            val shopId = userInfo?.user?.shopId.orEmpty()
            // The previous socket is closed with normal-closure code 1000 first, so a reconnect
            // replaces the old socket rather than adding a second one.
            webSocket?.close(1000, null)
            val request = Request.Builder().url(wsBaseUrl() + "?shop_id=" + shopId)
                .header("Authorization", "Bearer $token").build()
            webSocket = client.newWebSocket(request, object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    // Frames that are not JSON objects are ignored; when a frame has both keys,
                    // msg_type wins over channel.
                    val json = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
                    if (json.has("msg_type")) {
                        WebSocketEventBus.emit(GsonUtils.fromJson(text, WebSocketEventModel::class.java))
                    } else if (json.has("channel")) {
                        channel = GsonUtils.fromJson(text, ConnectedDataModel::class.java).channel
                    }
                }

                // Each failure schedules one reconnect after 5000 ms in viewModelScope, so retries
                // stop once the view model is cleared.
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    Logger.error("websocket failure: $t")
                    viewModelScope.launch {
                        delay(5000)
                        connect()
                    }
                }
            })
        }
    }

    override fun onCleared() {
        webSocket?.close(1000, null)
        super.onCleared()
    }

    private fun wsBaseUrl(): String = System.getProperty("ws.base.url",
        if (AppRuntimeConfig.isDevBuild) "wss://dev-us.ws.service.example/" else "wss://ws.us.service.example/")
}
