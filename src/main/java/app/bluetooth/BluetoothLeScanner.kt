/*
 * Runs a low-latency Bluetooth LE scan and blocks the caller until a matching device is reported
 * or a timer ends. findDevice starts a ScanTimer, launches discover on a background coroutine and
 * polls a shared flag every 10 ms. discover starts the platform scan with scanCallback, loops
 * until the timer finishes or a failure is flagged, and then calls onScanFinished. scanCallback
 * filters each result with isStarDevice, builds a BluetoothLEInformation with parseScanResult and
 * hands it to whichever listener discover last stored. Because listener and scanFailed are
 * instance fields that each discover call overwrites, overlapping scans on one instance share
 * them.
 */
package app.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import app.bluetooth.info.BluetoothLEInformation
import app.device.MacAddressUtils
import app.device.ScanTimer
import logging.Logger
import app.receipt.AdvertisementParser
import com.starmicronics.stario10.StarIO10ErrorMessage
import com.starmicronics.stario10.StarIO10NotFoundException
import com.starmicronics.stario10.commandparser.ParseStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class BluetoothLeScanner(
    private val context: Context,
) {

    /**
     * Set by discover; scanCallback forwards parsed devices here, so results always go to the
     * listener of the most recent discover call.
     */
    private var listener: ScanListener? = null
    /**
     * Raised by scanCallback.onScanFailed and read by the discover loop to end early; discover
     * clears it at the start of each scan.
     */
    private var scanFailed: Boolean = false

    /**
     * Blocks the calling thread, and timeout goes straight to ScanTimer.start. Returns the first
     * accepted device, or logs and throws StarIO10NotFoundException when the scan ends without
     * one.
     */
    fun findDevice(identifier: String, timeout: Int): BluetoothLEInformation {

        val normalizeMacAddress = MacAddressUtils.normalizeMacAddress(identifier)

        // Written from the scan callback and read by the blocked caller, hence atomic.
        val result = AtomicReference<BluetoothLEInformation?>(null)

        // Set either when a device is accepted or when discover reports the scan has ended; it
        // releases the wait loop below.
        val discoveryFinished = AtomicBoolean(false)



        val timer = ScanTimer()
        timer.start(timeout)

        // The Default dispatcher runs discover off the calling thread, which stays in the polling
        // loop below.
        val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
        scope.launch{
            discover(object :ScanListener{
                override fun onDeviceFound(bleInfo: BluetoothLEInformation) {
                    // Results arriving after the outcome is settled are ignored, so the first
                    // accepted device wins.
                    if(discoveryFinished.get())
                        return

                    // Unless the first found device is requested, only accept a matching address
                    if(normalizeMacAddress != "FirstFoundDevice__DefinedByStar") {
                        val bleAddress = bleInfo.address
                        // The comparison is against the normalized identifier; a null address
                        // gives null != 0, so that device is rejected.
                        if(bleAddress?.compareTo(normalizeMacAddress) != 0)
                            return
                    }

                    result.set(bleInfo)
                    // Finishing the timer makes the discover loop stop the platform scan on its
                    // next 10 ms check.
                    timer.finish()
                    discoveryFinished.set(true)
                }

                override fun onScanFinished() {
                    discoveryFinished.set(true)
                }

            }, timer)
        }


        // Block until a device is found or the scan ends
        while (!discoveryFinished.get()) {
            Thread.sleep(10)
        }

        return result.get() ?: throw StarIO10NotFoundException(StarIO10ErrorMessage.DeviceNotFound.text).also {
            Logger.of(this).error { Logger.describe(it) }
        }

    }


    /**
     * Suspends for the whole scan. With no adapter or no LE scanner it reports onScanFinished at
     * once and returns; otherwise it scans until the timer finishes or onScanFailed fires, and
     * onScanFinished is called exactly once either way.
     */
    suspend fun discover(
        listener: ScanListener,
        timer: ScanTimer,
    ) {
        scanFailed = false
        this.listener = listener

        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = manager.adapter

        val scanSettings: ScanSettings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()
        val leScanner = adapter?.bluetoothLeScanner
        if (leScanner == null) {
            this.listener?.onScanFinished()
            return
        }
        // A null filter list lets every advertisement reach scanCallback; matching is done
        // afterwards in isStarDevice.
        leScanner.startScan(null, scanSettings, scanCallback)


        while (true) {
            if (timer.isFinished()) {
                try {
                    // Errors from stopScan are swallowed so that onScanFinished is still delivered
                    // and the waiting caller is released.
                    adapter.bluetoothLeScanner.stopScan(scanCallback)
                } catch (ex: Exception) {

                }
                break
            }

            if (scanFailed)
                // On a failure only the loop ends; stopScan is not called on this path.
                break

            // delay suspends instead of blocking and sets the 10 ms granularity for both the timer
            // and the failure checks.
            delay(10)
        }
        this.listener?.onScanFinished()

    }

    /**
     * stopScan must receive the same callback instance that was passed to startScan, so one
     * instance is kept in this field.
     */
    private var scanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            scanFailed = true
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)

            // Results that report an RSSI of 127 are dropped before any parsing.
            if(result.rssi == 127)
                return

            val isStarDevice = isStarDevice(result)
            if(isStarDevice) {
                val bleInfo = parseScanResult(result)
                if(bleInfo != null) {
                    // Only results that pass isStarDevice and parse successfully reach the
                    // listener.
                    listener?.onDeviceFound(bleInfo)
                }
            }
        }
    }

    /**
     * Builds a payload from the two bytes after the first 0xFF in the raw record, followed by the
     * value of the first manufacturer-specific entry, and feeds it to AdvertisementParser. Returns
     * null when there is no 0xFF or parsing fails, and throws StarIO10NotFoundException if parsing
     * succeeds but no BluetoothDevice can be obtained.
     */
    private fun parseScanResult(
        scanResult: ScanResult
    ): BluetoothLEInformation? {
        val scanData = scanResult.scanRecord?.bytes

        val header = scanData?.indexOf(0xFF.toByte())
        if(header != null && header != -1){
            // If 0xFF sits at index 5, bytes 6 and 7 are taken; isStarDevice has already checked
            // that they exist.
            val pid = scanData.toList().subList(header + 1, header + 3)

            // The SparseArray key is the manufacturer ID and is not part of the value, so the
            // payload starts with the two bytes taken at the marker.
            val manufacture = scanResult.scanRecord?.manufacturerSpecificData?.valueAt(0)?.toList()

            val manufactureData = ArrayList<Byte>()
            manufactureData.addAll(pid)

            if(manufacture != null){
                manufactureData.addAll(manufacture)
            }

            val parser = AdvertisementParser()
            val parse = parser.parse(manufactureData, manufactureData.size)


            if (parse.status() != ParseStatus.Success) {
                return null
            }

            val device: BluetoothDevice? = run{
                val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                val adapter = manager.adapter ?: return@run null
                try {
                    // getRemoteDevice throws on a malformed address, and that exception becomes a
                    // null device here.
                    val addr = MacAddressUtils.insertColons(MacAddressUtils.normalizeMacAddress(scanResult.device.address))
                    adapter.getRemoteDevice(addr)
                } catch (_: Exception) {
                    null
                }
            }

            if(device != null){
                return BluetoothLEInformation(device = device,
                    rssi = scanResult.rssi,
                    productType = parser.productType(),
                    macAddress = MacAddressUtils.normalizeMacAddress(scanResult.device.address),
                    interfaceType = parser.interfaceType(),
                    localName = parser.localName(),
                    firmware = parser.firmware())
            }

            throw StarIO10NotFoundException(StarIO10ErrorMessage.DeviceNotFound.text).also {
                Logger.of(this).error { Logger.describe(it) }
            }
        }
        return null
    }

    /**
     * Only the two bytes right after the first 0xFF are checked, and just the pair 0xB0, 0x01
     * matches. With 0xFF at index 5, the record needs at least 8 bytes.
     */
    private fun isStarDevice(scanResult: ScanResult): Boolean {
        val scanData = scanResult.scanRecord?.bytes
        val header = scanData?.indexOf(0xFF.toByte())
        if(header != null && header != -1){

            // Two bytes must follow the 0xFF marker
            if(scanData.size < header + 3)
                return false

            val pid = scanData.toList().subList(header + 1, header + 3)
            if(pid[0] == 0xB0.toByte() && pid[1] == 0x01.toByte()){
                return true
            }
        }
        return false
    }

    /**
     * onDeviceFound may fire many times during one scan, while onScanFinished fires once per
     * discover call.
     */
    interface ScanListener {
        fun onDeviceFound(bleInfo: BluetoothLEInformation)
        fun onScanFinished()
    }
}
