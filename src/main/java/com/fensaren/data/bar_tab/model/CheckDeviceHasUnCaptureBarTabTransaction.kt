/*
 * Carries one nullable flag, so callers must handle null as well as true and false.
 */
package com.fensaren.data.bar_tab.model

data class CheckDeviceHasUnCaptureBarTabTransaction(
    val is_exists: Boolean?
)
