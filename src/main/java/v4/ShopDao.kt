package v4

import androidx.room.Dao

/**
 * The auto_batch_settlement table (ChangeScheduleRepository holds it as autoBatchSettlementDao).
 */
@Dao
interface ShopDao
