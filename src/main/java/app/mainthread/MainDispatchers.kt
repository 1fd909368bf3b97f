/*
 * Creates main-thread coroutine dispatchers from Android Handlers. Main wraps an asynchronous
 * handler on the main looper and is null if creating it throws.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting

/**
 * 主线程调度器，创建失败时为 null
 */
@JvmField
public val Main: MainDispatcher? = runCatching {
    HandlerDispatcher(Looper.getMainLooper().createHandler(true))
}.getOrNull()

/**
 * 表示当前渲染线程的调用
 *
 */
@Volatile
private var choreographer: Choreographer? = null

@VisibleForTesting
internal fun Looper.createHandler(async: Boolean): Handler {
    if (async) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 the static createAsync method is called through reflection, with a null
            // receiver.
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(
                    null,
                    this
                ) as Handler
        } else {
            return try {
                // Older versions use the hidden (Looper, Callback, Boolean) constructor with no
                // callback and async set to true. Only a missing constructor leads to the
                // fallback, and other reflection errors propagate.
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
                    .newInstance(this, null, true)
            } catch (ignored: NoSuchMethodException) {
                // Hidden constructor absent. Fall back to non-async constructor.
                Handler(this)
            }
        }
    }
    return Handler(this)
}


public fun Handler.context(name: String): MainDispatcher =
    HandlerDispatcher(handler = this, name = name)
