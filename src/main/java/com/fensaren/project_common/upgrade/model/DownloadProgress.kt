/*
 * Models download state as a sealed hierarchy, so a when expression over it is checked for all six
 * cases.
 */
package com.fensaren.project_common.upgrade.model

sealed class DownloadProgress {
    object Idle : DownloadProgress()
    object Preparing : DownloadProgress()
    data class Downloading(
        val downloadedBytes: Long,
        val totalBytes: Long,
        val progress: Int
    ) : DownloadProgress()

    data class Completed(val filePath: String) : DownloadProgress()
    data class Failed(val error: String) : DownloadProgress()
    /**
     * A separate type from Failed, so a when can handle the two errors differently.
     */
    data class UnrecoverableError(val error: String) : DownloadProgress()
}
