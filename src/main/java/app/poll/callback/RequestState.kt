/*
 * Holds shared state: task names gathered by RequestRegistry.publishAll and a current shop id.
 */
package app.poll.callback

object RequestState {
    val pendingIds = mutableListOf<String>()

    var currentShopId = ""
}
