package harness

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter

/**
 * ARouter initialises once per class loader and keeps the Application of the test that did it, so a later test of the
 * same Robolectric sandbox would see a route opened without a context start on an earlier Application: this hands
 * ARouter the current one (and the current main looper).
 */
object ARouterApp {
    fun use(app: Application) {
        ARouter.init(app)
        val router = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
        router.getDeclaredField("mContext").apply { isAccessible = true }.set(null, app)
        router.getDeclaredField("mHandler").apply { isAccessible = true }.set(null, Handler(Looper.getMainLooper()))
    }
}
