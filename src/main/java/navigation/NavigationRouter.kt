package navigation

import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import router.RouteNavigator

/**
 * Moves between the app's main places: the main screen after a login (the login screens leave the
 * stack), back home after an order, and back from the screen on top.
 */
object NavigationRouter {
    val router get() = this

    fun navigateAfterLogin() {
        RouteNavigator.build("/app/main")
            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .navigation()
    }

    fun onLoginSuccess() = navigateAfterLogin()

    fun returnHome() {
        RouteNavigator.build("/app/main")
            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .navigation()
    }

    fun back() {
        ActivityUtils.getTopActivity()?.finish()
    }

    fun goBack() = back()
}
