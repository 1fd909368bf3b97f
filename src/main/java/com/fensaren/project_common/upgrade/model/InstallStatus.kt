/*
 * Models install state as a sealed hierarchy; only Failed, ApkNotFound and UnrecoverableError
 * carry data, an error string.
 */
package com.fensaren.project_common.upgrade.model

sealed class InstallStatus {
    object Idle : InstallStatus()
    object Preparing : InstallStatus()
    object Installing : InstallStatus()
    object Success : InstallStatus()
    data class Failed(val error: String) : InstallStatus()
    data class ApkNotFound(val error: String) : InstallStatus()

    data class UnrecoverableError(val error: String) : InstallStatus()
}
