/*
 * Keeps one shared StateFlow of whether the app is in the foreground, updated by the process's
 * start and stop callbacks.
 */
package appstate

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.fensaren.project_common.AppState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The app's foreground state, followed from the process lifecycle once first asked for (on the main thread). */
object AppStateHolder : DefaultLifecycleObserver {
    /**
     * Starts at Background, so collectors see Background until the first onStart arrives.
     */
    private val state = MutableStateFlow(AppState.Background)
    private var observing = false

    fun flow(): StateFlow<AppState> {
        // The flag makes sure the observer is added only once, however often flow() is called.
        if (!observing) {
            observing = true
            // A lifecycle that has already started brings a new observer up to its state, so
            // onStart runs at once if the app is visible.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        }
        return state
    }

    override fun onStart(owner: LifecycleOwner) {
        state.value = AppState.Foreground
    }

    override fun onStop(owner: LifecycleOwner) {
        state.value = AppState.Background
    }
}
