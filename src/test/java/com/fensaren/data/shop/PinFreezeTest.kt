/*
 * Drives ShopRepository's PIN error counter, which is kept in the app cache and so outlives a
 * single call. Incrementing counts misses up to one below the maximum; freezing is a separate call
 * that sets the count to the maximum and an expiry time. Clearing resets both.
 */
package com.fensaren.data.shop

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import com.blankj.utilcode.util.Utils
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.phone_login.pin.viewModel.PinLoginViewModel
import com.fensaren.project_common.net.HttpClients
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Wrong PINs are counted in the app cache; the fifth freezes PIN login, and clearing lifts the freeze. */
@RunWith(RobolectricTestRunner::class)
class PinFreezeTest {
    private lateinit var repo: ShopRepository

    @Before
    fun setUp() {
        val app: Application = ApplicationProvider.getApplicationContext()
        Utils.init(app)
        repo = ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java),
            HttpClients.retrofit.create(PaymentDeviceApi::class.java))
    }

    @Test
    fun fifthWrongPinFreezes() = runBlocking {
        // Clears any count left in the cache so the run starts from zero.
        repo.clearPinLoginErrorTimes()
        // Each increment returns the new count: 1, 2, and so on up to MAX_WRONG_PINS - 1.
        repeat(PinLoginViewModel.MAX_WRONG_PINS - 1) { assertEquals(it + 1, repo.incrementPinLoginErrorTimes().errorTimes) }
        assertFalse(repo.isFreezePinLogin())
        // One more increment starts the count again at 1 instead of reaching the maximum.
        assertEquals(1, repo.incrementPinLoginErrorTimes().errorTimes)
        // Brings the count back to MAX_WRONG_PINS - 1 before freezing.
        repeat(PinLoginViewModel.MAX_WRONG_PINS - 1) { repo.incrementPinLoginErrorTimes() }
        // Freezing sets the count to the maximum and an expiry time in the future.
        val frozen = repo.freezePinLogin()
        assertEquals(PinLoginViewModel.MAX_WRONG_PINS, frozen.errorTimes)
        assertTrue(frozen.freezeTimeExpiredMillis > System.currentTimeMillis())
        assertTrue(repo.isFreezePinLogin())
        repo.clearPinLoginErrorTimes()
        assertFalse(repo.isFreezePinLogin())
        // After clearing, counting restarts at 1.
        assertEquals(1, repo.incrementPinLoginErrorTimes().errorTimes)
    }
}
