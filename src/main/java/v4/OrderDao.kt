package v4

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The print work list: print jobs kept per printer until they are printed. The suspend call runs
 * the query on Dispatchers.IO (see PrinterDao).
 */
@Dao
abstract class OrderDao {
    @Query("DELETE FROM print_work_list WHERE printerSn = :printerId AND shopId = :shopId")
    protected abstract fun deleteByPrinterIdNow(printerId: String, shopId: String)

    /**
     * printerId is the printer's sn, as print jobs store it in printerSn.
     */
    suspend fun deleteByPrinterId(printerId: String, shopId: String) =
        withContext(Dispatchers.IO) { deleteByPrinterIdNow(printerId, shopId) }
}
