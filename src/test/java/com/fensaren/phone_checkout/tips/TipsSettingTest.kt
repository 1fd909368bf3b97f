/*
 * Chains a real login to the tips setting screen. LoginViewModel signs in through LoginRepository
 * and the shop repository, and then RoutePaths.tipsSettingRoute navigates through ARouter. The
 * intent that the route starts is caught on the shadow application and used to build
 * TipsSettingActivity. The Config shadows ARouter's class utilities and instruments its utils
 * package, and ARouterApp.use is called before routing. The values checked are read from the
 * screen's view model, so the login must finish before the screen is built.
 */
package com.fensaren.phone_checkout.tips

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.navigation2.RoutePaths
import app.service.api3.Api3Provider
import app.user.api.UserPermissionApi
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_checkout.tips.activity.TipsSettingActivity
import com.fensaren.phone_login.password.view_model.LoginViewModel
import com.fensaren.project_common.net.HttpClients
import harness.ARouterApp
import harness.ShadowARouterClassUtils
import harness.SignedIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The tips setting screen shows the shop's tips setting that the login loads with the payment setting. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class TipsSettingTest {
    @Test
    fun theLoginsPaymentSettingReachesTheTipsSettingScreen() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        ARouterApp.use(app)
        val userRepository = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
        // The login repository is backed by Api3Provider's dataService3, while the user and shop
        // repositories share HttpClients.
        val login = LoginViewModel(LoginRepository(Api3Provider().dataService3, app), userRepository,
            ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)))
        login.setUsername("manager")
        login.setPassword("manager123")
        login.login()
        // Only the success event ends this wait, so a failed login never satisfies it.
        SignedIn.await { login.eventFlow.value?.event == "login_success" }

        RoutePaths.tipsSettingRoute()
        // The route starts its activity from the application, so the intent is taken from the
        // application's shadow.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(TipsSettingActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(TipsSettingActivity::class.java, intent).setup()
        // Idling runs the work that setup posted before the view model is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, screen.get().viewModel.tipsEnabled)
        // The ratios are held as strings, in the order 10, 15, 20.
        assertEquals(listOf("10", "15", "20"), screen.get().viewModel.tipsRatios)
        screen.pause().stop().destroy()
    }
}
