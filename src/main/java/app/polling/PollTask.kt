package app.polling

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

interface PollTask {

    val tasksName: String

    val isRunning: Boolean

    val isCanceled: Boolean get() = PollTaskDefaults.isFinished(this)

    fun setStatus(status: String)

    val scope: CoroutineScope

    val jobs: MutableList<Job>

    fun clearJobs()

    fun cancel()

    fun launchPoll(successDelayMillis: Long, onPoll: suspend () -> Boolean) =
        PollTaskDefaults.poll(this, successDelayMillis, onPoll)

    /**
     * Default implementation.
     */
    object PollTaskDefaults {

        private const val EXCEPTION_DELAY_MILLIS:Long = 60000L

        /**
         * @return Returns true if the task's coroutine scope is no longer active.
         */
        fun isFinished(task: PollTask): Boolean {
            // A scope with no Job counts as active, so this returns false for it.
            return !task.scope.isActive
        }

        /**
         * Calls [onPoll] repeatedly while the launched coroutine is active. Waits
         * [successDelayMillis] after a successful poll, and a minute after a failed one
         * or while the task is not running.
         */
        fun poll(task: PollTask, successDelayMillis: Long, onPoll: suspend () -> Boolean) {
            // The job is added to the task's list before launch, and it becomes the coroutine's
            // parent, so cancelling it stops the loop.
            val job = Job().also { task.jobs.add(it) }

            task.scope.launch(job) {
                // The loop ends only on cancellation, and delay throws when the job is cancelled.
                while (isActive) {
                    if (task.isRunning) {
                        // False counts as a failure. An exception thrown by onPoll is not caught
                        // here.
                        if (onPoll()) {
                            delay(successDelayMillis)
                        } else {
                            delay(EXCEPTION_DELAY_MILLIS)
                        }
                    } else {
                        // A task that is not running is checked again only every 60000 ms.
                        delay(EXCEPTION_DELAY_MILLIS)
                    }
                }
            }
        }
    }
}
