/*
 * Runs a DeJaVoo sale in one Robolectric activity. The launcher must be registered while the
 * activity is only created. Each outgoing intent is then answered with a fabricated result. The
 * main looper is drained after each answer so the launcher's callbacks run before the next
 * assertion.
 */
package app.pay.dejavoo

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import com.fensaren.data.pay.dejavoo.model.DeJaVooResultModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A card sale through the DeJaVoo payment app: DeJaVooPaymentLauncher asks the app for its device
 * (ACTION_GET_DEVICE through PaymentAppLauncher), then opens the pay screen; a stand-in app answers
 * both, and the launcher hands the approved result with the terminal's TPN to its caller.
 */
@RunWith(RobolectricTestRunner::class)
class DeJaVooPaymentTest {
    @Test
    fun saleApprovedByThePaymentApp() {
        Utils.init(ApplicationProvider.getApplicationContext())
        val pkg = "com.denovo.app.denovopay"
        // Adds the payment app's intent-catcher activity to the shadow package manager so intents
        // aimed at that package resolve.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().packageManager)
            .addActivityIfNotPresent(ComponentName(pkg, "$pkg.uilayer.intent_catcher.UIIntentCatcherActivity"))
        // The launcher is created before `start()`, because activity-result callers must be
        // registered before the lifecycle reaches STARTED.
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        var outcome: Pair<Boolean, DeJaVooResultModel?>? = null
        // The callback records the approval flag and the parsed result so the test can inspect
        // them after the pay step.
        val launcher = DeJaVooPaymentLauncher.create(controller.get()) { ok, m -> outcome = ok to m }
        controller.start().resume()
        val activity = shadowOf(controller.get())

        launcher.startPayment(launcher.buildPayUri("25.92", "ref-1"))
        // The first request the launcher starts is the device query, not the payment.
        val ask = activity.nextStartedActivityForResult
        assertEquals("ACTION_GET_DEVICE", ask.intent.action)
        // The device answer carries JSON whose "data" field is itself a JSON string; the
        // terminal's tpn sits inside that string. Result code 2 is passed as it stands.
        activity.receiveResult(ask.intent, 2, Intent("ACTION_GET_DEVICE")
            .putExtra("ADD_GET_DEVICE_RESULT", """{"data":"{\"tpn\":\"TPN-7\",\"model\":\"P3\"}"}"""))
        // Results are delivered through posted callbacks, so the main looper is idled before
        // checking what they did.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("TPN-7", launcher.tpn)

        // Only after the device answer does the launcher start the pay screen, with DE_TYPE set to
        // DE_TYPE_PAY.
        val pay = activity.nextStartedActivityForResult
        assertEquals("DE_TYPE_PAY", pay.intent.getStringExtra("DE_TYPE"))
        // RESULT_OK with transactionResult "Success" and a JSON body is the answer that the
        // launcher reports as approved, with last4 parsed from the JSON.
        activity.receiveResult(pay.intent, Activity.RESULT_OK, Intent().putExtra("transactionResult", "Success")
            .putExtra("transactionResultJson", """{"referenceId":"ref-1","rrn":"RRN9","authCode":"A1","last4":"4242"}"""))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, outcome!!.first)
        assertEquals("4242", outcome!!.second!!.last4)
        // Takes the activity through its remaining lifecycle so the launcher's registrations are
        // released.
        controller.pause().stop().destroy()
    }
}
