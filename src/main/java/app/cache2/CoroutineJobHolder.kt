/*
 * Holds a single process-wide coroutine Job reference, null until assigned.
 */
package app.cache2

import kotlinx.coroutines.Job

object CoroutineJobHolder {
    var job: Job? = null
}
