package tablebadge

import app.notify.EventBus
import app.notify.TableSyncModel
import com.fensaren.phone_common.model.EventModel

/** Table badges from the socket: one table's new order, or (without a table) a refresh of every table. */
object TableBadgeEvent {
    suspend fun refreshTableBadges() = EventBus.producerToTableSyncEvents.emit(EventModel(data = TableSyncModel()))

    suspend fun updateTableBadge(model: TableSyncModel) = EventBus.producerToTableSyncEvents.emit(EventModel(data = model))
}
