/*
 * Handles one-off events from ScanViewModel on behalf of ScanActivity. Depending on the event, it
 * toggles and saves the camera lens, shows a message and then pauses decoding, returns or routes
 * the scanned content, or closes the screen. Null events and unrecognised event names are ignored.
 */
package com.fensaren.phone_scan.activity

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.camera.core.CameraSelector
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_scan.R
import com.fensaren.project_common.cache.AppCache
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import router.WebPageRouter

class ScanEventCollector(private val activity: ScanActivity) : FlowCollector<EventModel<String>?> {
    override suspend fun emit(value: EventModel<String>?) {
        if (value == null) return
        if (value.event == null) return
        when (value.event) {
            "switch_camera" -> {
                // From the back camera this picks the front one; any other current selector
                // becomes the back camera.
                val cameraSelector =
                    if (activity.cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) CameraSelector.DEFAULT_FRONT_CAMERA
                    else CameraSelector.DEFAULT_BACK_CAMERA
                activity.cameraSelector = cameraSelector
                activity.startCamera()
                // onCreate reads this flag for the e-wallet pay types, so the lens choice persists
                // across launches.
                AppCache.saveBool(
                    activity,
                    "ghl_scan_camera_direction_back",
                    cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA
                )
            }

            "toast" -> {
                ToastUtils.showLong(value.data)
                // The pause lets the message show before decoding stops, and because emit is
                // suspended here, the next event waits.
                delay(1000)
                stopAnalyzer()
            }

            "ghl_e_wallet_scan_success" -> {
                // The content extra carries the scanned text back to the activity that started
                // this one for a result.
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("content", value.data as String))
                activity.finish()
            }

            "web_page_scan_success" -> {
                WebPageRouter.route(mapOf("content" to value.data as String))
                activity.finish()
            }

            "scan_no_table_code" -> {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.scan_not_table_code),
                    Toast.LENGTH_SHORT
                )
                    .show()
                delay(1000)
                stopAnalyzer()
            }

            "scan_success" -> {
                activity.finish()
            }

        }
    }

    private fun stopAnalyzer() {
        // The safe cast turns this into a no-op when the analyzer is not a QrCodeAnalyzer.
        val analyzer = activity.qrCodeAnalyzer as? QrCodeAnalyzer
        analyzer?.stop()
    }
}
