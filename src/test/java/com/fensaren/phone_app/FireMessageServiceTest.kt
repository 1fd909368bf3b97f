/*
 * Builds FireMessageService through Robolectric and wires its repositories by hand. The test shows
 * that token registration depends on a logged-in user and that a push message reaches
 * WebSocketEventBus. The collector on the bus is started before the message is sent so that it
 * does not miss the event.
 */
package com.fensaren.phone_app

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api.ShopSettingsApi
import app.user.api.UserPermissionApi
import com.blankj.utilcode.util.Utils
import com.fensaren.data.manage.repository.MessageCenterRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.websocket.WebSocketEventBus
import com.fensaren.project_common.net.HttpClients
import com.google.firebase.messaging.RemoteMessage
import harness.BackendStandIn
import harness.SignedIn
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Push messages: FireMessageService, built as Robolectric builds a service, registers its token at the
 * stand-in through MessageCenterRepository.setToken for the logged-in user, and hands a message on to the
 * bus that the socket events go through.
 */
@RunWith(RobolectricTestRunner::class)
class FireMessageServiceTest {
    @Test
    fun registersItsTokenAndHandsMessagesOn() = runBlocking {
        BackendStandIn.start()
        val app: Application = ApplicationProvider.getApplicationContext()
        Utils.init(app)
        // `get()` returns the service without calling its lifecycle methods. The repositories are
        // assigned directly below.
        val service = Robolectric.buildService(FireMessageService::class.java).get()
        service.userRepository = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
        service.messageCenterRepository = MessageCenterRepository(HttpClients.retrofit.create(ShopSettingsApi::class.java))
        // With the user info cleared, registration fails and comes back as a failed Result.
        service.userRepository.phoneClearUserInfo()
        assertTrue(service.registerToken("fcm-token-1").isFailure)

        val userInfo = SignedIn.login(app)
        // Once logged in, the same token registers and the result is true.
        assertEquals(true, service.registerToken("fcm-token-1").getOrThrow())

        val received = async { WebSocketEventBus.events.first() }
        // Yielding lets the async collector start waiting on the bus before the message is sent.
        yield()
        // Every field arrives as a string; custom_data_type is sent as "100002".
        service.onMessageReceived(RemoteMessage.Builder("shop-1").addData("msg_type", "OrderPin:FenveTix:Notify")
            .addData("biz_id", "shop-1").addData("custom_data_type", "100002").addData("custom_data", "{}").build())
        val event = received.await()
        assertEquals("OrderPin:FenveTix:Notify", event.msg_type)
        // The event exposes custom_data_type as the number 100002.
        assertEquals(100002, event.custom_data_type)
    }
}
