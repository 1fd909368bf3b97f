package app.cache2

import kotlinx.coroutines.a2_2

object CoroutineJobHolder {
    /**
     * One shared slot; assigning replaces the previous reference.
     */
    var job: a2_2? = null
}
