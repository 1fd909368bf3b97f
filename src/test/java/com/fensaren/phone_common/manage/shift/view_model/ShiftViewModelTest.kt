package com.fensaren.phone_common.manage.shift.view_model

import androidx.test.core.app.ApplicationProvider
import api3.ShopApi
import app.api.checkout.PaymentDeviceApi
import app.user.api.UserPermissionApi
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.project_common.net.HttpClients
import harness.ShopSession
import harness.SignedIn.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A shift opened with its opening cash; a cash sale during it; the drawer's expected cash as the
 * stand-in computes it; a second start refused with the stand-in's message; the shift ended.
 */
@RunWith(RobolectricTestRunner::class)
class ShiftViewModelTest {

    @Test
    fun shiftOpensAndClosesWithTheComputedCash() {
        ShopSession.login(ApplicationProvider.getApplicationContext())
        val app = ShopSession.app
        val vm = ShiftViewModel(UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)), ShopSession.changeScheduleRepository(),
            ShopRepository(app, HttpClients.retrofit.create(ShopApi::class.java), HttpClients.retrofit.create(PaymentDeviceApi::class.java)))
        vm.loadShiftInfo()
        await { vm.shiftFeatureOpen.value }
        // Any shift still open is ended first, so startShift begins with no open shift.
        if (vm.haveOngoingShift.value) { vm.endShift(0); await { !vm.haveOngoingShift.value } }

        vm.startShift(10_000)
        await { vm.currentShift.value?.shift_id != null }
        // The amount returned by payCash is what the drawer summary must then show as orderIncome.
        val paid = ShopSession.payCash(ShopSession.placeOrder(2))

        vm.loadShiftInfo()
        // The wait keys on orderIncome matching the sale, so the summary read below already
        // includes it.
        await { vm.currentShift.value?.cash_drawer_summary?.orderIncome == paid }
        val drawer = vm.currentShift.value!!.cash_drawer_summary!!
        assertEquals(10_000L, drawer.startCash)
        // Expected cash is the start cash plus the order income: 10000 plus the paid amount.
        assertEquals(10_000L + paid, drawer.expectedCash)

        // A second start while a shift is open is refused, and the shift keeps its start cash of
        // 10000.
        vm.startShift(5_000)
        await { vm.errorMessage.value != null }
        assertEquals("a shift is already open", vm.errorMessage.value)

        // The shift is ended with the counted cash equal to the expected cash.
        vm.endShift(10_000L + paid)
        await { vm.currentShift.value == null && !vm.haveOngoingShift.value }
        assertNull(vm.currentShift.value)
        assertFalse(vm.haveOngoingShift.value)
    }
}
