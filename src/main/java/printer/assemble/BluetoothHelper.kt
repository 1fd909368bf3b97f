/*
 * Reads Bluetooth state through the BluetoothManager of the app context from Utils.getApp(),
 * looking the adapter up afresh on each access; a missing service gives null. Below API 31 the
 * permissions count as granted; from API 31 on, CONNECT and SCAN must both be granted before
 * bonded devices are returned, otherwise the result is null.
 */
package printer.assemble

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils

object BluetoothHelper {
    private val adapter
        get() = (Utils.getApp().getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    fun hasBluetoothPermissions(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN).all {
                ContextCompat.checkSelfPermission(Utils.getApp(), it) == PackageManager.PERMISSION_GRANTED
            }

    fun isBluetoothEnabled(): Boolean = adapter?.isEnabled == true

    @SuppressLint("MissingPermission")
    fun getBondedDevices(): Set<BluetoothDevice>? = if (hasBluetoothPermissions()) adapter?.bondedDevices else null
}
