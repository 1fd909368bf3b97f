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
import com.fensaren.project_common.net.HttpClients
import harness.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Password login against the backend stand-in, through the repository that LoginViewModel calls: the
 * seeded account logs in with its permissions; a wrong password, an unknown account and empty fields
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
        loginRepository = LoginRepository(Api3Provider().dataService3, app)
        userRepository = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
    }

    @Test
    fun seededAccountLogsIn() = runBlocking {
        assertEquals("", userRepository.getUserId2())
        val userInfo = loginRepository.login("manager", "manager123", "mobile").getOrThrow()!!
        assertTrue(userInfo.token.isNotBlank())
        assertEquals("shop-1", userInfo.user.shopId)
        assertTrue(userInfo.user.permissions!!.contains("login"))

        loginRepository.logout()
    }

    @Test
    fun wrongPasswordIsRefused() = runBlocking {
        val failure = loginRepository.login("manager", "wrong", "mobile").exceptionOrNull()
        assertTrue(failure.toString(), failure is LoginIncorrectAccountException)
    }

    @Test
    fun unknownAccountAndEmptyFieldsAreRefused() = runBlocking {
        val unknown = loginRepository.login("nobody", "manager123", "mobile").exceptionOrNull()
        assertTrue(unknown.toString(), unknown is AccountNotExistException)
        val empty = loginRepository.login("", "", "mobile").exceptionOrNull()
        assertTrue(empty.toString(), empty is AccountNotExistException)
    }
}
