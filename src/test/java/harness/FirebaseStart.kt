package harness

import android.content.Context
import com.google.firebase.FirebaseApp

/** Robolectric runs no manifest content provider: this does what FirebaseInitProvider does at the app's start. */
object FirebaseStart {
    fun start(context: Context) {
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
    }
}
