/*
 * Feeds ModifyPasswordViewModel its three fields and a save through change. It reads the view
 * model's error states and eventFlow, and confirms the outcome with password logins through
 * LoginRepository. The two invalid changes set their error states before saveOnClick returns, so
 * those states are read at once. Only the valid changes are awaited.
 */
package com.fensaren.phone_manage

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.service.api3.Api3Provider
import app.user.api.UserPermissionApi
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_manage.account.view_model.ModifyPasswordViewModel
import com.fensaren.project_common.net.HttpClients
import harness.SignedIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An empty or mismatched new password is refused before any request; a valid one is saved at the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ModifyPasswordTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    private fun change(vm: ModifyPasswordViewModel, old: String, new: String, confirm: String) {
        vm.onOldPasswordChange(old); vm.onPasswordChange(new); vm.onConfirmPasswordChange(confirm); vm.saveOnClick()
    }

    @Test
    fun passwordChangesOnlyWhenBothFieldsAgree() {
        SignedIn.login(app, "waiter")
        val vm = ModifyPasswordViewModel(UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)))
        change(vm, "manager123", "", "")
        assertEquals(StringUtils.getString(R.string.manage_password_required), vm.passwordErrorState.value)
        // The new and confirm fields differ by one character, so confirmPasswordErrorState reports
        // the mismatch.
        change(vm, "manager123", "secret99", "secret98")
        assertEquals(StringUtils.getString(R.string.manage_password_not_match), vm.confirmPasswordErrorState.value)
        change(vm, "manager123", "secret99", "secret99")
        SignedIn.await { vm.eventFlow.value?.event == "save_success" }
        val login = LoginRepository(Api3Provider().dataService3, app)
        assertTrue(runBlocking { login.login("waiter", "secret99", "mobile") }.isSuccess)
        assertTrue(runBlocking { login.login("waiter", "manager123", "mobile") }.isFailure)
        // eventFlow still holds save_success, so it is cleared first. Otherwise the next await
        // would pass at once.
        vm.eventFlow.value = null
        // Sets the waiter's password back to manager123, the value the test started from.
        change(vm, "secret99", "manager123", "manager123")
        SignedIn.await { vm.eventFlow.value?.event == "save_success" }
    }
}
