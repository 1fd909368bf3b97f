/*
 * Makes a round trip through TemporaryChargeContract. createIntent packs the starting charges into
 * the intent that launches TemporaryChargeActivity, and parseResult reads the result code and
 * intent the activity sets when it is left. The main looper is idled after setup so the view model
 * holds the passed charge before it is read.
 */
package com.fensaren.phone_checkout.temporary_price

import android.app.Activity
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.checkout.model.AdditionalChargeModel
import com.fensaren.phone_checkout.temporary_price.activity.TemporaryChargeActivity
import com.fensaren.phone_checkout.temporary_price.contract.TemporaryChargeContract
import com.fensaren.phone_checkout.temporary_price.model.AdditionalCharges
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The checkout page opens TemporaryChargeActivity through TemporaryChargeContract with one charge;
 * a second one is added and leaving with back hands both to checkout.
 */
@RunWith(RobolectricTestRunner::class)
class TemporaryChargeTest {
    @Test
    fun addedChargeReturnsToCheckout() {
        val contract = TemporaryChargeContract()
        val intent = contract.createIntent(ApplicationProvider.getApplicationContext(),
            AdditionalCharges(listOf(AdditionalChargeModel(amount = 300, name = "Corkage", enum = "corkage"))))
        val controller = Robolectric.buildActivity(TemporaryChargeActivity::class.java, intent).setup()
        val activity = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        // The one charge passed in through the intent is already selected.
        assertEquals(1, activity.viewModel.selectedCharges().size)

        // Adds a second charge of 550 named cake_cutting next to the 300 corkage.
        activity.viewModel.addTemporaryCharge(null, "cake_cutting", "", 550)
        // The back press alone sets the result and finishes the activity; the test calls no finish
        // itself.
        activity.onBackPressedDispatcher.onBackPressed()

        val shadow = shadowOf(activity)
        val result = contract.parseResult(shadow.resultCode, shadow.resultIntent)!!.additionalCharges
        // The amounts are sorted before the comparison, so the order of the returned charges does
        // not matter.
        assertEquals(listOf(300L, 550L), result.map { it.amount }.sorted())
        assertEquals("cake_cutting", result.single { it.amount == 550L }.name)
        assertEquals(true, activity.isFinishing)
        // The activity is driven through the rest of its lifecycle so it is torn down before the
        // test ends.
        controller.pause().stop().destroy()
    }
}
