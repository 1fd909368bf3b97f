package sync

import app.events.RefreshEventBus
import app.order.state.OrderEventBus
import com.fensaren.phone_common.model.EventModel

/**
 * Tells the order lists and the table page that an order changed on this device, so they reload.
 */
object OrderSyncManager {
    suspend fun sync() {
        OrderEventBus.emitReload()
        RefreshEventBus.refreshEvents.emit(EventModel("refresh_table_page"))
    }
}
