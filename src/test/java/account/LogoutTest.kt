package account

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.service.api3.Api3Provider
import app.user.api.UserPermissionApi
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_login.password.activity.LoginActivity
import com.fensaren.project_common.net.HttpClients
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

/** Log out: the server gives the token up, the device forgets the user and the login screen opens on a new task. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class LogoutTest {
    @Test
    fun logoutClearsTheUserAndOpensLogin() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        ARouter.init(app)
        val users = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
        assertNotEquals("", runBlocking { users.getUserId2() })
        performLogout(LoginRepository(Api3Provider().dataService3, app), users,
            ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)))
        var next: android.content.Intent? = null
        SignedIn.await { next = next ?: shadowOf(app).nextStartedActivity; next != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        assertEquals("", runBlocking { users.getUserId2() })
    }
}
