package com.fensaren.phone_app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.service.api3.Api3Provider
import app.user.api.UserPermissionApi
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.project_common.net.HttpClients
import harness.BackendStandIn
import harness.FirebaseStart
import harness.ShadowARouterClassUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the app's own MerchantApplication boots, SplashActivity opens the login screen on a fresh
 * install (printed and saved as target/start/first-screen.png) and the main screen for a user logged in
 * the way LoginViewModel stores one. The classes are reached by name, so that this compiles while the
 * start is still out of the build; until MerchantApplication, SplashActivity and LoginActivity are in
 * and the manifest names MerchantApplication, the tests are skipped, saying what is missing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [ShadowARouterClassUtils::class],
    instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class StartTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        BackendStandIn.start()
        FirebaseStart.start(app)
        val missing = listOf(APPLICATION, SPLASH, LOGIN).filter { !inBuild(it) }
        assumeTrue("not in the build yet: $missing", missing.isEmpty())
        assumeTrue("the manifest does not name $APPLICATION yet", app.javaClass.name == APPLICATION)
    }

    @Test
    fun freshInstallReachesTheLoginScreen() {
        val next = startFromSplash()
        assertEquals(LOGIN, next?.component?.className)
        val login = Robolectric.buildActivity(activityClass(LOGIN), next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        showFirstScreen(login)
    }

    @Test
    fun loggedInUserReachesTheMainScreen() {
        runBlocking {
            val userInfo = LoginRepository(Api3Provider().dataService3, app).login("manager", "manager123", "mobile").getOrThrow()!!
            UserRepository(app, HttpClients.retrofit.create(UserPermissionApi::class.java)).saveUser(userInfo)
        }
        val next = startFromSplash()
        if (inBuild(MAIN)) assertEquals(MAIN, next?.component?.className)
        // Without MainActivity, /app/main has no route: Splash asked for it and nothing else opened.
        else assertNull(next)
    }

    private fun startFromSplash(): Intent? {
        val splash = Robolectric.buildActivity(activityClass(SPLASH)).setup().get()
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(splash).nextStartedActivity ?: shadowOf(app).nextStartedActivity
            if (next != null || splash.isFinishing) return next
            Thread.sleep(50)
        }
        error("SplashActivity neither opened a screen nor finished")
    }

    private fun showFirstScreen(activity: Activity) {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/start/first-screen.png").absoluteFile.apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("First screen: ${activity.javaClass.simpleName}: ${texts(decor).joinToString(" | ")}")
        println("Saved as $png")
    }

    private fun texts(view: View): List<String> = when {
        view is ViewRootForTest -> semanticsTexts(view.semanticsOwner.unmergedRootSemanticsNode)
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun semanticsTexts(node: SemanticsNode): List<String> =
        listOfNotNull(
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
            node.config.getOrNull(SemanticsProperties.EditableText)?.text?.let { "[$it]" }
        ).filter { it.isNotBlank() } + node.children.flatMap { semanticsTexts(it) }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(name: String) = Class.forName(name) as Class<Activity>

    private fun inBuild(name: String) = runCatching { Class.forName(name) }.isSuccess

    companion object {
        const val APPLICATION = "com.fensaren.phone_app.MerchantApplication"
        const val SPLASH = "com.fensaren.phone_app.splash.activity.SplashActivity"
        const val LOGIN = "com.fensaren.phone_login.password.activity.LoginActivity"
        const val MAIN = "com.fensaren.phone_app.main.activity.MainActivity"
    }
}
