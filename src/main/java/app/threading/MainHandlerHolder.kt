/*
 * Lazily creates a single Handler on the main Looper and exposes it through both handler and
 * mainHandler.
 */
package app.threading

import android.os.Handler
import android.os.Looper

/**
 * Access to the main thread [Handler].
 */
object MainHandlerHolder {

    /**
     * Reads mainHandler, so the first access creates the Handler.
     */
    val handler: Handler
        get() = mainHandler

    val mainHandlerLazy = lazy(mode = LazyThreadSafetyMode.NONE) {
        Handler(Looper.getMainLooper())
    }

    val mainHandler by mainHandlerLazy

}
