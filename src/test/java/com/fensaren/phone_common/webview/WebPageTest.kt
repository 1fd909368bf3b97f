/*
 * Opens WebViewActivity the way the app does, then talks to it through its JsBridge object and
 * reads what it evaluates back into the WebView through Robolectric's shadow. Each test first
 * calls open, which signs in, sets web.base.url from api.base.url, resets ARouter, routes to the
 * page and builds the activity from the intent that was started. The test sends the same bridge
 * message the page would send. The utils package of ARouter is instrumented so that
 * ShadowARouterClassUtils applies to it.
 */
package com.fensaren.phone_common.webview

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.config2.ServerUrls
import app.guide.Step2EventBus
import app.navigation.WebViewNavigator
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.phone_common.webview.activity.WebViewActivity
import harness.ARouterApp
import harness.ShadowARouterClassUtils
import harness.SignedIn
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * A web page with the JS bridge: web.base.url points the pages at the stand-in, whose page asks the app for
 * the user through window.android.postMessage; WebViewActivity, opened on /module_webview/webview, answers
 * through the page's callback. The page's step guide ends through the same bridge.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowARouterClassUtils::class], instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class WebPageTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun standInPageGetsTheUserThroughTheBridge() {
        val page = open("coupons")
        val webView = shadowOf(page.get().webView)
        val url = System.getProperty("web.base.url") + "coupons"
        assertEquals(url, webView.lastLoadedUrl)
        // Reads the served page directly to prove it contains the getUserInfo call with onUser as
        // its callback, which the message below imitates.
        assertTrue(URL(url).readText().contains("call('getUserInfo',{},'onUser')"))

        page.get().JsBridge().postMessage("""{"method":"getUserInfo","params":{},"callback":"onUser"}""")
        // The answer is evaluated later, not during postMessage, so the test polls until the last
        // evaluated script is a call to onUser.
        SignedIn.await { webView.lastEvaluatedJavascript?.startsWith("onUser(") == true }
        val answer = webView.lastEvaluatedJavascript
        // Passing the answer as the assert message puts the whole reply in the report when a field
        // is missing.
        assertTrue(answer, answer.contains("\"code\":0") && answer.contains("\"shop_id\":\"shop-1\"") && answer.contains("\"username\":\"manager\""))
    }

    @Test
    fun stepGuideFinishedOnThePageClosesIt() {
        val page = open("guide")
        page.get().JsBridge().postMessage("""{"method":"maskGuideCompleted","params":{"type":"third_step_guide"},"callback":""}""")
        SignedIn.await { page.get().isFinishing }
        // Finishing the guide both finishes the activity and posts event_step2_finish on
        // Step2EventBus.
        assertEquals("event_step2_finish", Step2EventBus.step2Events.value?.event)
    }

    /** Opens [path] of the web pages as the app does, through WebViewNavigator and ARouter. */
    private fun open(path: String): ActivityController<WebViewActivity> {
        SignedIn.login(app)
        // The property is set before ServerUrls.posUrl is read below, since the loaded URL is
        // expected to be web.base.url followed by the path.
        System.setProperty("web.base.url", System.getProperty("api.base.url") + "web/#/")
        // Destroys ARouter, ignoring any failure, and sets it up again for this application, so
        // each test routes through a fresh instance.
        ARouter.openDebug(); runCatching { ARouter.getInstance().destroy() }; ARouterApp.use(app)
        WebViewNavigator.openWebView(ServerUrls.posUrl + path, true)
        var intent: Intent? = null
        // Keeps the first intent it sees, because each call to nextStartedActivity removes that
        // intent from the queue.
        SignedIn.await { intent = intent ?: shadowOf(app).nextStartedActivity; intent != null }
        assertEquals(WebViewActivity::class.java.name, intent!!.component!!.className)
        // Running the main looper until it is idle runs the work queued while the activity was set
        // up.
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().also { shadowOf(Looper.getMainLooper()).idle() }
    }
}
