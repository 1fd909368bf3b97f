/*
 * Keeps at most one poll task per platform name, in insertion order, and creates tasks only for
 * dralarel. A live task is reused. publishAll stops every task and records its tasksName in
 * RequestState.pendingIds, then empties the registry.
 */
package app.poll.callback

import android.os.Binder
import app.dralarel.poll.DralaRelPollTask
import app.polling.PollTask
import com.fensaren.data.delivery.common.constant.Platform

class RequestRegistry : Binder() {
    val requests = LinkedHashMap<String, PollTask>()

    fun publishAll() {
        // Clearing first means that afterwards the list holds only the names of the tasks just
        // stopped.
        RequestState.pendingIds.clear()
        val iterator = requests.entries.iterator()
        while (iterator.hasNext()) {
            val (_, value) = iterator.next()
            value.clearJobs()
            RequestState.pendingIds.add(value.tasksName)
        }
        requests.clear()
    }

    /**
     * Tasks are keyed by platform, not shop. Returns null for an empty platform or any platform
     * but dralarel, and replaces a cancelled task.
     */
    fun getOrCreateRequest(shopId: String?, platform: String?, isCancel: Boolean): PollTask? {
        if (platform.isNullOrEmpty()) return null
        var requestApi = requests[platform]

        // A cancel removes the stored task yet still returns it. A cancel with nothing stored
        // falls into the else branch and may create a task.
        if (isCancel && requestApi != null) {
            requestApi.clearJobs()
            requests.remove(platform)
        } else {
            // 空的 或者 已经被取消 --> 重新初始化后台任务
            if (requestApi == null || requestApi.isCanceled) {
                requestApi = if (platform == Platform.dralarel.name) {
                    DralaRelPollTask(shopId ?: "")
                } else null
            }
            if (requestApi != null) {
                requests[platform] = requestApi
            }
        }
        return requestApi
    }

    fun submitRequest(shopId: String, platform: String, state: Boolean) {
        val ship = getOrCreateRequest(shopId, platform, state)
        if (ship != null && !state) {
            ship.setStatus(shopId)
            ship.cancel()
        }
    }
}
