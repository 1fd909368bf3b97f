package app.diskcache

import android.content.Context
import java.io.Closeable
import okio.BufferedSource
import okio.FileSystem
import okio.Path
import util.UriUtils

/**
 * Construction throws IllegalArgumentException when the context's cache directory is not a
 * directory. The resulting cache has no metadata, so getMetadata returns null.
 */
fun createFromSource(source: BufferedSource, context: Context): DiskCache {
    return DiskSourceCache(source = source, cacheDirectory = UriUtils.getCacheDirectory(context), null)
}

fun createWithMetadata(
    source: BufferedSource,
    context: Context,
    metadata: DiskCache.Metadata
): DiskCache {
    // This applies the same directory check as createFromSource. getMetadata returns the given
    // metadata object as is.
    return DiskSourceCache(source = source, cacheDirectory = UriUtils.getCacheDirectory(context), metadata)
}

/**
 * Create a cache from a file.
 *
 * @param file The file the cache is backed by.
 * @param fileSystem The [FileSystem] the file is from. Defaults to the system file system.
 * @param diskCacheKey An optional disk cache key.
 * @param closeable A resource that needs to be closed alongside the cache that backs it.
 */
fun createFromFile(
    file: Path,
    fileSystem: FileSystem = FileSystem.SYSTEM,
    diskCacheKey: String? = null,
    closeable: Closeable? = null
): DiskCache {
    return DiskFileCache(file, fileSystem, diskCacheKey, closeable, null)
}
