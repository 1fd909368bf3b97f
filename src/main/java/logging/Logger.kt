/*
 * Writes to logcat in two ways: the object's log, info and error use the Merchant tag and format
 * with String.format, while an Owner from of tags each line with a class name and takes a lambda
 * that it calls on every write.
 */
package logging

import android.util.Log

/**
 * Debug log to logcat. `Logger.log("x = %s", x)` writes under the app's tag; `Logger.of(owner)`
 * writes under the owner's class name, with the message built only when it is written.
 */
object Logger {
    private const val TAG = "Merchant"

    class Owner(private val tag: String) {
        fun log(message: () -> String) { Log.i(tag, message()) }
        fun debug(message: () -> String) { Log.d(tag, message()) }
        fun warn(message: () -> String) { Log.w(tag, message()) }
        fun error(message: () -> String) { Log.e(tag, message()) }
    }

    /**
     * An anonymous class has an empty simple name, so it falls back to the Merchant tag.
     */
    fun of(owner: Any): Owner = Owner(owner.javaClass.simpleName.ifEmpty { TAG })

    fun log(message: String, vararg args: Any?) { Log.d(TAG, text(message, args)) }
    fun info(message: String, vararg args: Any?) { Log.i(TAG, text(message, args)) }
    fun error(message: String, vararg args: Any?) { Log.e(TAG, text(message, args)) }

    /**
     * With no arguments the message is not formatted, so "50%" logs as is instead of throwing on
     * the lone %.
     */
    private fun text(message: String, args: Array<out Any?>) =
        if (args.isEmpty()) message else String.format(message, *args)

    fun describe(value: Any?): String =
        if (value is Throwable) describeError(value) else value.toString()

    /**
     * Follows the cause chain recursively, giving for example "IOException: x (cause:
     * SocketTimeoutException: y)".
     */
    fun describeError(e: Throwable): String =
        "${e.javaClass.simpleName}: ${e.message}" + (e.cause?.let { " (cause: ${describeError(it)})" } ?: "")

    fun commandArgument(command: Any?): String = "command: ${describe(command)}"
    fun settingsArgument(settings: Any?): String = "settings: ${describe(settings)}"
    fun emptyArguments(): String = "(no arguments)"
}
