/*
 * Follows a scan request from a web page through ARouter to ScanActivity and back. The page's
 * JsBridge receives a toScan message, and the intent it starts is used to build ScanActivity. A
 * result is pushed into that activity's ScanViewModel, and the intent that reopens WebViewActivity
 * is delivered to the same page controller with newIntent. The final check reads the last
 * JavaScript the page's WebView evaluated, which has to call the named callback with the scanned
 * content.
 */
package com.fensaren.phone_scan

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.config2.ServerUrls
import app.navigation.WebViewNavigator
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.phone_common.webview.activity.WebViewActivity
import com.fensaren.phone_scan.activity.ScanActivity
import com.fensaren.phone_scan.view_model.ScanViewModel
import harness.ARouterApp
import harness.ShadowARouterClassUtils
import harness.ShadowWeChatQRCode
import harness.SignedIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The scanned code goes back to the screen that asked: the web page asks the app to scan ("toScan"), ScanActivity
 * opens by its action string, and the code it reads comes back to the open web page, which gets it in its callback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class, ShadowWeChatQRCode::class],
    instrumentedPackages = ["com.alibaba.android.arouter.utils", "com.example.wechatqrcodenative", "com.fensaren.phone_scan.activity"])
class ScanBackToPageTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun codeScannedForTheWebPageReachesItsCallback() {
        SignedIn.login(app)
        // ARouter is a process-wide singleton, so any earlier instance is destroyed first (a
        // failure there is ignored). ARouterApp.use can then initialise it afresh in debug mode.
        ARouter.openDebug(); runCatching { ARouter.getInstance().destroy() }; ARouterApp.use(app)
        WebViewNavigator.openWebView(ServerUrls.posUrl + "coupons", false)
        // next() picks up the intent that openWebView started, so the page is built with the same
        // extras it would get on a device.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, next()).setup()
        page.get().JsBridge().postMessage("""{"method":"toScan","params":{"type":"coupon"},"callback":"onScan"}""")

        val toScan = shadowOf(page.get()).nextStartedActivity
        assertEquals("com.fensaren.phone_scan.activity.ScanActivity", toScan.action)
        val scan = Robolectric.buildActivity(ScanActivity::class.java, toScan).setup().get()
        assertEquals("coupon", scan.scanType)
        // ViewModelProvider returns the ScanViewModel scoped to this activity, so the result goes
        // straight to the screen without the camera; the activity is then expected to finish by
        // itself.
        ViewModelProvider(scan)[ScanViewModel::class.java].setScanResult("CPN-2026-0042")
        SignedIn.await { scan.isFinishing }

        val back = next()
        assertEquals(WebViewActivity::class.java.name, back.component!!.className)
        // The intent is delivered to the existing controller rather than building a new activity,
        // so it reaches the page that registered the callback. Idling the main looper then runs
        // the queued JavaScript evaluation.
        page.newIntent(back)
        shadowOf(Looper.getMainLooper()).idle()
        val answer = shadowOf(page.get().webView).lastEvaluatedJavascript
        assertTrue(answer, answer.startsWith("onScan(") && answer.contains("\"content\":\"CPN-2026-0042\""))
    }

    /** The next screen opened, past a permission request (which names no class). */
    private fun next(): Intent {
        var intent: Intent? = null
        // The sequence ends when nextStartedActivity returns null. Intents with no component, such
        // as the permission request, are dropped, and await keeps retrying until one naming a
        // class appears.
        SignedIn.await { intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component != null }; intent != null }
        return intent!!
    }
}
