package app.diskcache

import java.io.File
import okio.BufferedSource
import okio.FileSystem
import okio.Path
import okio.buffer
import util.UriUtils

class DiskSourceCache(
    source: BufferedSource,
    private val cacheDirectory: File,
    private val metadata: Metadata?,
) : DiskCache(null) {

    //close 时删除
    private var file: Path? = null
    /**
     * This is never cleared, so every openSource call returns this same shared instance, even
     * after the caller closes it.
     */
    private var source: BufferedSource? = source
    private var closed = false

    init {
        require(cacheDirectory.isDirectory) { "cacheDirectory must be a directory." }
    }

    override fun getMetadata(): Metadata? {
        return metadata
    }

    /**
     * The content of the data represented by this diskCache.
     *
     * A call to [openSource] should be closed, because the [openSource] might hold some resources
     * for this call.
     */
    @Synchronized
    override fun openSource(): BufferedSource {
        // Any call after close throws IllegalStateException.
        checkNotClosed()
        var source = this.source

        if (source == null) {
            source = getFileSystem().source(file!!).buffer()
            this.source = source
        }

        return source
    }

    @Synchronized
    override fun close() {
        // The flag is set first, so later openSource calls fail even if the cleanup below throws.
        closed = true
        source?.let { UriUtils.closeQuietly(it) }

        // When a backing file is set, it is removed on close rather than kept.
        file?.apply { getFileSystem().delete(this) }
    }

    fun checkNotClosed() {
        check(!closed) { "closed" }
    }

    fun getFileSystem():FileSystem{
        return FileSystem.SYSTEM
    }
}
