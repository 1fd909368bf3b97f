package com.fensaren.phone_app.main.view_model

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.api.checkout.PaymentDeviceApi
import app.user.api.UserPermissionApi
import api3.ShopApi
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_common.websocket.model.WebSocketEventModel
import com.fensaren.project_common.net.HttpClients
import harness.BackendStandIn
import harness.SignedIn
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Live events: WebSocketViewModel connects to the stand-in's socket; an order placed at the stand-in by
 * another client comes back as a WebSocketEventModel through the callback that MainActivity registers.
 */
@RunWith(RobolectricTestRunner::class)
class WebSocketViewModelTest {
    @Test
    fun newOrderAtTheStandInReachesTheCallback() {
        val url = BackendStandIn.start()
        val app: Application = ApplicationProvider.getApplicationContext()
        Utils.init(app)
        val token = SignedIn.login(app).token
        val viewModel = WebSocketViewModel(
            UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)),
            ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))
        )
        val events = mutableListOf<WebSocketEventModel>()
        viewModel.registerCallback { events += it }
        // The order is placed only after channel is set, so its event is awaited on a connected
        // view model.
        waitFor { viewModel.channel != null }
        assertEquals("shop-1", viewModel.channel)

        val body = """{"shop_id":"shop-1","type":"dine_in","number_of_diners":2,"dishes_items":[]}"""
        // A separate OkHttpClient with an explicit Bearer header plays the other client, apart
        // from the app's own HTTP stack.
        val reply = OkHttpClient().newCall(Request.Builder().url(url + "orderpin/order/b/v3/pos/create")
            .header("Authorization", "Bearer $token").post(body.toRequestBody("application/json".toMediaType())).build())
            .execute().use { it.body!!.string() }
        // data.order_id is read through untyped maps, so a reply without data, or with a
        // non-string id, fails a cast here.
        val orderId = GsonUtils.fromJson(reply, Map::class.java)["data"].let { (it as Map<*, *>)["order_id"] as String }

        // Other events may arrive too, so the list is searched by msg_type rather than indexed.
        waitFor { events.any { it.msg_type == "OrderPin:NewOrder:DineIn" } }
        val event = events.first { it.msg_type == "OrderPin:NewOrder:DineIn" }
        assertEquals(100002, event.custom_data_type)
        assertTrue(event.custom_data, event.custom_data.contains(orderId))
        // Unregistering and cancelling viewModelScope stop the view model's work, since the test
        // never clears the view model.
        viewModel.removeCallback()
        viewModel.viewModelScope.cancel()
    }

    /**
     * Checks condition every 50 ms for up to 10 s, idling the main looper each round so that
     * posted main-thread work runs. Past the deadline it throws IllegalStateException "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
