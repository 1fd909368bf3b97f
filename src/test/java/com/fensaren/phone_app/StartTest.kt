package com.fensaren.phone_app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.fensaren.phone_app.main.activity.MainActivity
import com.fensaren.phone_app.splash.activity.SplashActivity
import com.fensaren.phone_login.password.activity.LoginActivity
import harness.BackendStandIn
import harness.FirebaseStart
import harness.ShadowARouterClassUtils
import harness.SignedIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the manifest's MerchantApplication boots, SplashActivity opens the login screen on a fresh install
 * (printed and saved as target/start/first-screen.png); the seeded account typed into it and "Log in" pressed open
 * the main screen (target/start/main-screen.png) with its Reports tab; started again, SplashActivity goes straight to
 * the main screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowARouterClassUtils::class],
    instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class StartTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun freshInstallLogsInAndReachesTheMainScreen() {
        BackendStandIn.start()
        FirebaseStart.start(app)
        assertTrue(app is MerchantApplication)
        val toLogin = startFromSplash()
        assertEquals(LoginActivity::class.java.name, toLogin?.component?.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
        // SetText nodes come in tree order, and zip pairs the first with the name and the second
        // with the password. zip stops at the shorter list, so a third field stays empty, and a
        // lone field would leave the password unset.
        val fields = show(login, "first-screen").filter { it.config.contains(SemanticsActions.SetText) }
        fields.zip(listOf("manager", "manager123")).forEach { (field, text) ->
            field.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        }
        // nodes lists each parent before its children, so an outer clickable container whose
        // subtree also holds the "Log in" text comes earlier. last picks the innermost or latest
        // such node.
        nodes(login.window.decorView).last { node -> node.config.contains(SemanticsActions.OnClick) && all(node).any { it.text() == "Log in" } }
            .config[SemanticsActions.OnClick].action!!()
        var toMain: Intent? = null
        // The condition stores the Intent as it goes, since nextStartedActivity removes it from
        // the list and it could not be read again after the wait.
        SignedIn.await { shadowOf(app).nextStartedActivity?.also { toMain = it } != null }
        assertEquals(MainActivity::class.java.name, toMain?.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        val shown = show(main, "main-screen").mapNotNull { it.text() }
        assertTrue(shown.toString(), app.getString(R.string.main_tab_report) in shown)
        // A second splash run, with the login state the first run left behind, must open
        // MainActivity instead of the login screen.
        assertEquals(MainActivity::class.java.name, startFromSplash()?.component?.className)
    }

    private fun startFromSplash(): Intent? {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        // The list of started activities is the app's: what an earlier screen opened without a class (a permission
        // request) is passed over.
        SignedIn.await { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component != null }?.also { next = it } != null }
        return next
    }

    private fun show(activity: Activity, name: String): List<SemanticsNode> {
        // Forty rounds of idling the main looper, with 50 ms real sleeps between them, give
        // background work about two seconds to post its results before the screen is drawn.
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        val decor = activity.window.decorView
        // With the w360dp-h640dp-xhdpi qualifiers (two pixels per dp), a full-screen decor gives a
        // 720 × 1280 bitmap.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/start/$name.png").absoluteFile.apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val nodes = nodes(decor)
        println("${activity.javaClass.simpleName}: ${nodes.mapNotNull { it.text() }.joinToString(" | ")} (saved as $png)")
        return nodes
    }

    /**
     * Joins a node's Text entries with spaces, or falls back to its editable text in brackets,
     * e.g. "[manager]" once typed. A blank result becomes null, so mapNotNull drops it.
     */
    private fun SemanticsNode.text() = (config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
        ?: config.getOrNull(SemanticsProperties.EditableText)?.let { "[$it]" })?.takeIf { it.isNotBlank() }

    /**
     * Walks the view tree depth first, and each Compose root adds its whole unmerged semantics
     * tree. A text and its clickable parent therefore stay separate nodes, and plain leaf views
     * add nothing.
     */
    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> all(view.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
}
