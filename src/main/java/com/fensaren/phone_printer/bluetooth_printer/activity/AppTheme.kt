package com.fensaren.phone_printer.bluetooth_printer.activity

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.fensaren.phone_printer.bluetooth_printer.ui.page.BluetoothPrinterPage

/** The local printer screen in the app's material theme. */
internal object AppTheme {
    fun content(): @Composable () -> Unit = { MaterialTheme { BluetoothPrinterPage() } }
}
