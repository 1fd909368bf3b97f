package router

import androidx.core.os.bundleOf
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter

/**
 * The app's door to ARouter: build(path) for routes that pass extras or want a result, navigate(path)
 * for routes that only open a screen; the extras of navigate go into the intent under their keys.
 */
object RouteNavigator {
    fun build(path: String): Postcard = ARouter.getInstance().build(path)

    fun navigate(path: String, extras: Map<String, Any?> = emptyMap()): Any? =
        build(path).with(bundleOf(*extras.toList().toTypedArray())).navigation()
}
