/*
 * Signs in with SignedIn.login as a given seeded username. It then either builds AccountActivity
 * and reads its Compose texts through Screen, or drives AccountDeleteViewModel directly. The
 * deletion test first saves a cached shop setting, and the clearing of that setting is the signal
 * the test waits on before it checks the results of the deletion.
 */
package com.fensaren.phone_manage

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.service.api3.Api3Provider
import app.user.api.UserPermissionApi
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_manage.account.activity.AccountActivity
import com.fensaren.phone_manage.manage.view_model.AccountDeleteViewModel
import com.fensaren.project_common.net.HttpClients
import com.fensaren.project_common.cache.AppCache
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The account screen shows who is signed in; deleting the account removes it at the stand-in and ends the session. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun accountScreenShowsTheSignedInUser() {
        SignedIn.login(app, "waiter")
        val activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        // The user's details appear after setup, so the test waits for the display name before
        // checking the username and 5678.
        SignedIn.await { "Walt Waiter" in Screen.texts(activity) }
        assertTrue(Screen.texts(activity).containsAll(listOf("waiter", "5678")))
    }

    @Test
    fun deletedAccountCanNoLongerLogIn() {
        SignedIn.login(app, "cashier")
        val users = UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java))
        val login = LoginRepository(Api3Provider().dataService3, app)
        val vm = AccountDeleteViewModel(login, users,
            ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)))
        val shopSettingCached = "shop_cache_key_shop_setting"
        runBlocking { AppCache.saveBool(app, shopSettingCached, true) }
        // The confirm dialog is marked open first, so the assert below shows that deleteAccount
        // closes it.
        vm.showDeleteConfirm().value = true
        vm.deleteAccount()
        // Polls the cache until the saved flag reads false, meaning the deletion has cleared the
        // cached shop setting.
        SignedIn.await { !runBlocking { AppCache.getBool(app, shopSettingCached, false) } }
        assertNull(runBlocking { users.getUserInfoFromLocal() })
        assertFalse(vm.showDeleteConfirm().value)
        // A password login as the deleted cashier must now fail.
        assertTrue(runBlocking { login.login("cashier", "manager123", "mobile") }.isFailure)
    }
}
