package router

import android.content.Intent
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.ActivityUtils

/**
 * Between the web page and the screens it opens: route hands a result (the scanned "content") back to
 * the web page already open, as a new intent; navigateBack closes the page on top.
 */
object WebPageRouter {
    fun route(extras: Map<String, Any?>) {
        RouteNavigator.build("/module_webview/webview")
            .with(bundleOf(*extras.toList().toTypedArray()))
            .withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .navigation()
    }

    fun navigateBack() {
        ActivityUtils.getTopActivity()?.finish()
    }
}
