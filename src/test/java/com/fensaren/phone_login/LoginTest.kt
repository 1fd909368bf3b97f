/*
 * Tests LoginRepository directly for the failure cases and through LoginViewModel for the success
 * case, against the backend that BackendStandIn starts in setUp. setUp runs before each test and
 * initialises Utils and Firebase before it builds the repositories. The repositories all use
 * HttpClients.retrofit, so they reach the same backend. The last test builds its own API on a
 * local HttpServer to get a reply the seeded backend does not send.
 */
package com.fensaren.phone_login

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.service.api3.Api3Provider
import app.user.api.UserPermissionApi
import com.blankj.utilcode.util.Utils
import com.fensaren.data.login.exception.AccountNotExistException
import com.fensaren.data.login.exception.LoginIncorrectAccountException
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.HttpClients
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import user.api.UserAuthApi
import android.os.Looper
import app.api.checkout.PaymentDeviceApi
import api3.ShopApi
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.phone_login.password.view_model.LoginViewModel
import harness.BackendStandIn
import harness.FirebaseStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Password login against the backend stand-in: the seeded account logs in through LoginViewModel, which saves
 * the user; a wrong password, an unknown account and empty fields
 * fail with the exceptions that LoginViewModel maps to its messages.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var app: Application
    private lateinit var loginRepository: LoginRepository
    private lateinit var userRepository: UserRepository

    @Before
    fun setUp() {
        BackendStandIn.start()
        app = ApplicationProvider.getApplicationContext()
        Utils.init(app)
        FirebaseStart.start(app)
        loginRepository = LoginRepository(Api3Provider().dataService3, app)
        userRepository = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
    }

    @Test
    fun seededAccountLogsInThroughTheViewModel() = runBlocking {
        val shopRepository = ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java),
            HttpClients.retrofit.create(PaymentDeviceApi::class.java))
        val viewModel = LoginViewModel(loginRepository, userRepository, shopRepository)
        viewModel.setUsername("manager")
        viewModel.setPassword("manager123")
        viewModel.login()
        // The view model reports through eventFlow. The loop runs the main looper every 20 ms so
        // posted work can finish, and withTimeout throws if no event arrives within 20 s.
        val event = withTimeout(20_000) {
            while (viewModel.eventFlow.value == null) { shadowOf(Looper.getMainLooper()).idle(); delay(20) }
            viewModel.eventFlow.value!!.event
        }
        assertEquals("login_success", event)
        // A successful login also stores the user on the device. That copy must carry the seeded
        // shop id and a non-blank token.
        assertEquals("shop-1", userRepository.getUserInfoFromLocal()!!.user.shopId)
        assertTrue(userRepository.getUserInfoFromLocal()!!.token.isNotBlank())
    }

    @Test
    fun wrongPasswordIsRefused() = runBlocking {
        val failure = loginRepository.login("manager", "wrong", "mobile").exceptionOrNull()
        // failure.toString() is the assert message, so the report names whatever exception
        // actually came back.
        assertTrue(failure.toString(), failure is LoginIncorrectAccountException)
    }

    @Test
    fun unknownAccountAndEmptyFieldsAreRefused() = runBlocking {
        val unknown = loginRepository.login("nobody", "manager123", "mobile").exceptionOrNull()
        assertTrue(unknown.toString(), unknown is AccountNotExistException)
        // Empty username and password still reach the backend, and they fail with
        // AccountNotExistException rather than a separate validation error.
        val empty = loginRepository.login("", "", "mobile").exceptionOrNull()
        assertTrue(empty.toString(), empty is AccountNotExistException)
    }

    @Test
    fun aServerErrorOfUnknownLengthIsRefused() = runBlocking {
        // a 502 whose body is sent in chunks, so its length is not known
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(502, 0)
            exchange.responseBody.use { it.write("Bad gateway".toByteArray()) }
        }
        server.start()
        try {
            // newBuilder copies the shared client's setup but changes only the base URL, so
            // HttpClients.retrofit itself keeps pointing at the usual backend.
            val api = HttpClients.retrofit.newBuilder().baseUrl("http://127.0.0.1:${server.address.port}/").build()
                .create(UserAuthApi::class.java)
            val failure = LoginRepository(api, app).login("manager", "manager123", "mobile").exceptionOrNull()
            assertTrue(failure.toString(), failure is CommonApiException)
        } finally {
            // Stopping with a delay of 0 shuts the server down at once, and finally makes this
            // happen even when the assertion fails.
            server.stop(0)
        }
    }
}
