package harness

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.google.firebase.FirebaseApp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric runs no manifest content provider: this does what FirebaseInitProvider does at the app's start. Nor
 * does it start a service that is bound: the binder of Firebase Sessions' SessionLifecycleService, which the
 * sessions client binds to at each activity's start, is handed to Robolectric here.
 */
object FirebaseStart {
    private const val SESSIONS = "com.google.firebase.sessions.SessionLifecycleService"

    fun start(context: Context) {
        if (FirebaseApp.getApps(context).isNotEmpty()) return
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(SESSIONS) as Class<Service>).create().get()
        shadowOf(context.applicationContext as Application).setComponentNameAndServiceForBindService(
            ComponentName(context, SESSIONS), service.onBind(Intent()))
        // Crashlytics hands an uncaught exception on to the handler that was there before it and, with none, ends the
        // process, as Android would: the test JVM keeps the JVM's own report instead.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler { t, e ->
            System.err.print("Exception in thread \"${t.name}\" "); e.printStackTrace()
        }
        FirebaseApp.initializeApp(context)
    }
}
