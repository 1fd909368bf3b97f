package com.fensaren.phone_login

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.service.api3.Api3Provider
import app.user.api.UserPermissionApi
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_app.main.activity.MainActivity
import com.fensaren.phone_app.splash.activity.SplashActivity
import com.fensaren.phone_login.password.activity.LoginActivity
import com.fensaren.phone_login.password.view_model.LoginViewModel
import com.fensaren.phone_login.pin.activity.PinLoginActivity
import com.fensaren.phone_manage.manage.view_model.SettingViewModel
import com.fensaren.project_common.net.HttpClients
import harness.ARouterApp
import harness.BackendStandIn
import harness.FirebaseStart
import harness.ShadowARouterClassUtils
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * PIN login: after the seeded account's password login (which keeps the shop's PIN-login support), logging out
 * from the settings locks the device to the PIN screen, which splash opens too; a wrong PIN shows its message,
 * the manager's PIN opens the main screen and unlocks the device. The fourth wrong PIN in a row warns, the fifth
 * freezes PIN login and logs out to the password login.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class PinLoginTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val logins by lazy { LoginRepository(Api3Provider().dataService3, app) }
    private val users by lazy { UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)) }
    private val shops by lazy { ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)) }

    @Test
    fun logoutLocksToThePinScreenWhereAPinLogsIn() {
        val pin = loggedOut()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(PinLoginActivity::class.java.name, next().component!!.className)
        enter(pin, "9999")
        assertEquals(pin.getString(R.string.pin_code_invalid), pin.viewModel.errorMessage.value)

        "1234".forEach { pin.viewModel.input(it.toString()) }
        assertEquals(MainActivity::class.java.name, next().component!!.className)
        assertTrue(pin.isFinishing)
        assertFalse(runBlocking { logins.getPinNoLogin() })
        SignedIn.settle()
    }

    @Test
    fun fourthWrongPinWarnsAndTheFifthLogsOut() {
        val pin = loggedOut()
        repeat(4) { enter(pin, "9999") }
        assertEquals(pin.getString(R.string.pin_login_will_logout1), pin.viewModel.errorMessage.value)
        "9999".forEach { pin.viewModel.input(it.toString()) }
        assertEquals(LoginActivity::class.java.name, next().component!!.className)
        assertEquals("", runBlocking { users.getUserId() })
        assertFalse(runBlocking { logins.getPinNoLogin() })
        runBlocking { shops.clearPinLoginErrorTimes() }
        SignedIn.settle()
    }

    /** The seeded manager logs in with the password and out from the settings; returns the PIN screen that opens. */
    private fun loggedOut(): PinLoginActivity {
        BackendStandIn.start()
        FirebaseStart.start(app)
        ARouterApp.use(app)
        val login = LoginViewModel(logins, users, shops)
        login.setUsername("manager")
        login.setPassword("manager123")
        login.login()
        SignedIn.await { login.eventFlow.value?.event == "login_success" }
        SettingViewModel(logins, users, shops).logout()
        val toPin = next()
        assertEquals(PinLoginActivity::class.java.name, toPin.component!!.className)
        val pin = Robolectric.buildActivity(PinLoginActivity::class.java, toPin).setup().get()
        SignedIn.await { pin.viewModel.shopName.value.isNotEmpty() }
        return pin
    }

    /** Types [code] and waits for the screen's answer. */
    private fun enter(pin: PinLoginActivity, code: String) {
        pin.viewModel.errorMessage.value = ""
        code.forEach { pin.viewModel.input(it.toString()) }
        SignedIn.await { pin.viewModel.errorMessage.value.isNotEmpty() }
    }

    private fun next(): Intent {
        var next: Intent? = null
        SignedIn.await { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component != null }?.also { next = it } != null }
        return next!!
    }
}
