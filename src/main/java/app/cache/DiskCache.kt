/*
 * Wraps an LruCache journal as a key-value disk cache in which each entry holds a metadata file
 * and a data file. Keys are hashed before they reach the journal. Snapshot and Editor adapt the
 * journal's snapshot and editor types to CacheApi, so a caller can go from reading to writing
 * through openEditor and back through commitAndGet.
 */
package app.cache

import kotlinx.coroutines.CoroutineDispatcher
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path

class DiskCache constructor(
    val maxSize: Long,
    val directory: Path,
    override val fileSystem: FileSystem,
    cleanupDispatcher: CoroutineDispatcher,
) : CacheApi {

    private val journal = LruCache(fileSystem, directory, cleanupDispatcher, maxSize, 1, 2)

    /**
     * The result is the lowercase hex SHA-256 of the UTF-8 bytes, so every key, of any length or
     * character set, becomes a fixed 64-character name.
     */
    fun String.hashKey(): String = encodeUtf8().sha256().hex()

    override fun edit(key: String): CacheApi.CacheEditor? {
        return journal.edit(key.hashKey())?.let(::Editor)
    }

    override fun get(key: String): CacheApi.CacheSnapshot? {
        return journal.get(key.hashKey())?.let(::Snapshot)
    }

    companion object {}

    class Snapshot(private val snapshot: LruCache.LruSnapshot) : CacheApi.CacheSnapshot {

        /**
         * Index 1 is the data file and index 0 is the metadata file; Editor uses the same mapping.
         */
        override val data: Path get() = snapshot.getFile(1)

        override val metadata: Path get() = snapshot.getFile(0)

        override fun openEditor(): Editor? {
            return snapshot.edit()?.let { Editor(it) }
        }

        override fun close() {
            snapshot.close()
        }
    }

    class Editor(private val editor: LruCache.LruEditor) : CacheApi.CacheEditor {

        override val data: Path get() = editor.getFile(1)

        override val metadata: Path get() = editor.getFile(0)

        /**
         * Returns null when the journal's commit yields no snapshot.
         */
        override fun commitAndGet(): Snapshot? {
            return editor.commit()?.let { Snapshot(it) }
        }

        override fun abort() {
            editor.abort()
        }
    }
}
