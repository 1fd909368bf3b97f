/*
 * Holds the printer rows of each shop, with one blocking query per operation and a public suspend
 * wrapper for each. The blocking ...Now queries are protected, so other code reaches them only
 * through their wrappers. getPrintersLiveData is the only query exposed as it stands, because Room
 * runs LiveData queries off the main thread itself.
 */
package v4

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.fensaren.export_db.entity.PrinterEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The printer table. insert replaces a row with the same id, so it also saves edits.
 * The suspend calls run the queries on Dispatchers.IO (room-compiler 2.6.1 can't read the Kotlin
 * 2.1 metadata of Continuation, so Room itself writes only the blocking queries).
 */
@Dao
abstract class PrinterDao {
    /**
     * REPLACE deletes the row whose id conflicts and inserts the new one, so an entity with an
     * existing id overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertNow(printer: PrinterEntity)

    @Query("DELETE FROM printer WHERE id = :id")
    protected abstract fun deleteByIdNow(id: Int)

    @Query("DELETE FROM printer WHERE shop_id = :shopId AND sn = :sn")
    protected abstract fun deleteBySnNow(shopId: String, sn: String)

    /**
     * Observers get a new list each time the printer table changes. The ORDER BY id matches
     * getPrintersNow, so the live list and the one-shot list come in the same order.
     */
    @Query("SELECT * FROM printer WHERE shop_id = :shopId ORDER BY id")
    abstract fun getPrintersLiveData(shopId: String): LiveData<List<PrinterEntity>>

    @Query("SELECT * FROM printer WHERE shop_id = :shopId ORDER BY id")
    protected abstract fun getPrintersNow(shopId: String): List<PrinterEntity>

    /**
     * Returns null when no row has this id, and getById passes that null on.
     */
    @Query("SELECT * FROM printer WHERE id = :id")
    protected abstract fun getByIdNow(id: Int): PrinterEntity?

    @Query("SELECT * FROM printer WHERE shop_id = :shopId AND sn = :sn LIMIT 1")
    protected abstract fun getBySnNow(shopId: String, sn: String): PrinterEntity?

    @Query("SELECT * FROM printer WHERE shop_id = :shopId AND printer_command_type = :commandType ORDER BY id")
    protected abstract fun getByTypeNow(shopId: String, commandType: String): List<PrinterEntity>

    suspend fun insert(printer: PrinterEntity) = withContext(Dispatchers.IO) { insertNow(printer) }

    suspend fun deleteById(id: Int) = withContext(Dispatchers.IO) { deleteByIdNow(id) }

    /**
     * Deletes every row of the shop with this sn, not only the first one.
     */
    suspend fun deleteBySn(shopId: String, sn: String) = withContext(Dispatchers.IO) { deleteBySnNow(shopId, sn) }

    suspend fun getPrinters(shopId: String): List<PrinterEntity> = withContext(Dispatchers.IO) { getPrintersNow(shopId) }

    suspend fun getById(id: Int): PrinterEntity? = withContext(Dispatchers.IO) { getByIdNow(id) }

    suspend fun getBySn(shopId: String, sn: String): PrinterEntity? = withContext(Dispatchers.IO) { getBySnNow(shopId, sn) }

    suspend fun getByType(shopId: String, commandType: String): List<PrinterEntity> =
        withContext(Dispatchers.IO) { getByTypeNow(shopId, commandType) }
}
