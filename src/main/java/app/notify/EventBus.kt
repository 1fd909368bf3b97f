package app.notify

import com.fensaren.phone_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/** A table whose orders changed on another device: the table list reloads it and counts a badge. */
data class TableSyncModel(val tableId: String? = null, val orderId: String? = null)

/** Changes pushed to the table screens: the shop's order settings, its seat count, and table syncs. */
object EventBus {
    val shopOperateSettingChanges = MutableSharedFlow<Unit>(extraBufferCapacity = 16)
    val shopSeatCountChanges = MutableSharedFlow<Unit>(extraBufferCapacity = 16)
    val producerToTableSyncEvents = MutableSharedFlow<EventModel<TableSyncModel>>(extraBufferCapacity = 16)
}
