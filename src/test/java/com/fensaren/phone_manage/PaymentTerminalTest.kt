/*
 * Uses PaymentTerminalViewModel, whose save and remove report completion through callbacks. The
 * list is reloaded with load after each of these, and it is checked only after that reload.
 * saveAndReload sends the same IP, port and serial number every time, so the second save under a
 * new name leaves a single terminal id. The check on the id list confirms this.
 */
package com.fensaren.phone_manage

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.user.api.UserPermissionApi
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.phone_manage.payment_terminal.view_model.PaymentTerminalViewModel
import com.fensaren.project_common.net.HttpClients
import harness.SignedIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A card terminal is paired, renamed and removed through the terminal settings, kept at the stand-in. */
@RunWith(RobolectricTestRunner::class)
class PaymentTerminalTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun pairEditAndRemoveATerminal() {
        SignedIn.login(app)
        val vm = PaymentTerminalViewModel(UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)),
            ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)))
        // Waits for the save callback before reloading, and then waits until the reloaded list
        // shows the new name.
        fun saveAndReload(name: String) {
            var saved = false
            vm.save(name, "127.0.0.1", "10009", "SN-77") { saved = true }
            SignedIn.await { saved }
            vm.load()
            SignedIn.await { vm.terminals.any { it.terminal_name == name } }
        }
        saveAndReload("Counter")
        saveAndReload("Bar")
        assertEquals(listOf("SN-77"), vm.terminals.map { it.terminal_id })
        var removed = false
        // single() throws if more than one terminal is listed.
        vm.remove(vm.terminals.single()) { removed = true }
        SignedIn.await { removed }
        vm.load()
        SignedIn.await { vm.terminals.isEmpty() }
    }
}
