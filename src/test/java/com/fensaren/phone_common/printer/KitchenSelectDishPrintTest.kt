/*
 * Opens the kitchen dish picker through PrinterRouter and catches the intent started for a result
 * on the opener's shadow. That intent is then relaunched with ActivityScenario so the picker's
 * result can be read. The Compose rule finds the picker's nodes by their text, and ARouter is
 * shadowed and set up as in the other routing tests.
 */
package com.fensaren.phone_common.printer

import android.app.Activity
import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.order.model.detail.DishItem
import harness.ARouterApp
import harness.ShadowARouterClassUtils
import harness.SignedIn
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import printer.PrinterRouter

/** Picking dishes for the kitchen slip: every dish starts picked; unpicking one and confirming hands back the others' spu ids. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class KitchenSelectDishPrintTest {
    /**
     * An empty compose rule hosts no activity of its own; it attaches to the one ActivityScenario
     * launches.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun unpickingADishHandsBackTheOtherDishesSpuIds() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        ARouterApp.use(app)
        val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
        PrinterRouter.toSelectKitchenDishes(opener, arrayListOf(DishItem(spu_id = "dish-1", spu_name = "Cheeseburger"), DishItem(spu_id = "dish-2", spu_name = "Fries")))
        val started = shadowOf(opener).nextStartedActivityForResult
        // The request code the router passes is checked as it stands.
        assertEquals(262, started.requestCode)
        ActivityScenario.launchActivityForResult<Activity>(started.intent).use { scenario ->
            compose.onNodeWithText("Fries").performClick()
            compose.onNodeWithText("Confirm").performClick()
            assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
            // The result carries only the spu id still picked, under the extra key as it is
            // spelled.
            assertEquals(arrayListOf("dish-1"), scenario.result.resultData.getStringArrayListExtra("select_sup_ids"))
        }
    }
}
