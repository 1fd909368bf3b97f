package account

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.service.api3.Api3Provider
import app.user.api.UserPermissionApi
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_login.password.activity.LoginActivity
import com.fensaren.project_common.net.HttpClients
import com.fensaren.data.shop.model.PinLoginShopInfoModel
import com.fensaren.phone_app.main.activity.MainActivity
import com.fensaren.project_common.net.TokenManager
import harness.ARouterApp
import harness.BackendStandIn
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import harness.ShadowARouterClassUtils
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Log out: the server gives the token up, the device forgets the user and the login screen opens on a new task;
 * a token that the server refuses does the same from the main screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class LogoutTest {
    @Test
    fun logoutClearsTheUserAndOpensLogin() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        ARouterApp.use(app)
        val users = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
        assertNotEquals("", runBlocking { users.getUserId() })
        val shops = ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))
        // a shop without PIN login (one with it locks the device to the PIN screen: PinLoginTest)
        runBlocking { shops.savePinLoginShopInfo(PinLoginShopInfoModel("shop-1", "Demo Bistro", false)) }
        performLogout(LoginRepository(Api3Provider().dataService3, app), users, shops)
        var next: android.content.Intent? = null
        SignedIn.await { next = next ?: shadowOf(app).nextStartedActivity; next != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        assertEquals("", runBlocking { users.getUserId() })
    }

    @Test
    fun tokenTheServerRefusesReturnsToLogin() {
        val app: Application = ApplicationProvider.getApplicationContext()
        val token = SignedIn.login(app).token
        ARouterApp.use(app)
        val shops = ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java))
        // a shop without PIN login: the main screen logs out on a refused token
        runBlocking { shops.savePinLoginShopInfo(PinLoginShopInfoModel("shop-1", "Demo Bistro", false)) }
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        SignedIn.await { main.mainViewModel.shopNameState.value.isNotEmpty() }
        // the server gives the token up (as when the account logs out on another device)
        OkHttpClient().newCall(Request.Builder().url(BackendStandIn.start() + "o2oms/user/v2/logout").header("Authorization", "Bearer $token")
            .post("""{"token":"$token"}""".toRequestBody("application/json".toMediaType())).build()).execute().close()
        main.reloadData()
        SignedIn.await { generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == LoginActivity::class.java.name } }
        TokenManager.validateToken()
        SignedIn.settle()
        screen.pause().stop().destroy()
    }
}
