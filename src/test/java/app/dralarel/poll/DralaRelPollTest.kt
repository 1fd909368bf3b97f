package app.dralarel.poll

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.delivery.token.DeliveryTokenStore
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.common.service.PollService
import com.fensaren.project_common.cache.AppCache
import com.google.gson.JsonParser
import harness.SignedIn
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The delivery relay: a valid DralaRel token starts PollService's poll (as MainActivity follows the tokens), which reads
 * the restaurant's orders from the platform's hosts (delivery.base.url points them at the stand-in) and relays the list,
 * then the detail of each order whose version is new, to the stand-in backend; an invalid token stops it.
 */
@RunWith(RobolectricTestRunner::class)
class DralaRelPollTest {
    @Test
    fun validTokenStartsThePollThatRelaysThePlatformsOrders() {
        val app: Application = ApplicationProvider.getApplicationContext()
        val token = SignedIn.login(app).token
        val base = System.getProperty("api.base.url")
        System.setProperty("delivery.base.url", base)
        runBlocking { AppCache.saveString(app, "preference_key_go_food_cache_user_info_uuid", "resto-1") }
        // Robolectric binds no service itself: it is handed the binder of one it built, as Android would.
        val service = Robolectric.buildService(PollService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PollService::class.java), service.onBind(null))
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)

        PollService.follow(app)
        DeliveryTokenStore.setStatus(Platform.dralarel, "valid")
        fun relayed() = JsonParser.parseString(URL(base + "orderpin/delivery/v1/dralarel/order/detail/push").openConnection()
            .apply { setRequestProperty("Authorization", "Bearer $token") }.getInputStream().reader().readText())
            .asJsonObject.getAsJsonArray("data").map { it.asJsonObject }.associateBy { it.get("platform_order_id").asString }
        SignedIn.await { relayed().keys.containsAll(listOf("F-1001", "F-0990")) }
        DeliveryTokenStore.setStatus(Platform.dralarel, "invalid")
        shadowOf(Looper.getMainLooper()).idle()

        val order = relayed().getValue("F-1001")
        assertEquals("shop-1", order.get("shop_id").asString)
        assertEquals(2, order.get("version").asInt)
        assertEquals("Burger", order.getAsJsonObject("origin_data").getAsJsonArray("items")[0].asJsonObject.get("name").asString)
    }
}
