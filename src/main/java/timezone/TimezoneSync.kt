package timezone

import app.format.TimezoneDateManager
import com.fensaren.data.shop.repository.ShopRepository

/**
 * Sets the app's date formats to the shop's timezone and clock; a failed fetch keeps the current ones.
 */
suspend fun TimezoneDateManager.syncTimezone(shopRepository: ShopRepository, shopId: String) {
    shopRepository.getTimezoneShopInfo(shopId).onSuccess { info ->
        info.timezone?.timezone?.takeIf { it.isNotBlank() }?.let { setTimezone(it, info.is_12_hour_schedule ?: false) }
    }
}
