/*
 * Top-level array listing only the Android camera permission.
 */
package com.fensaren.phone_common.webview.activity

import android.Manifest

val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
