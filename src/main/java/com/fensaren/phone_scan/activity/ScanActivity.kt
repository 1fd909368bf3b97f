/*
 * Shows a camera preview under a Compose scan overlay and feeds frames to a native WeChat QR
 * decoder. The scan_type extra selects the overlay and the view-model state. For the two e-wallet
 * pay types, it also restores the saved front or back camera choice. Once camera permission is
 * granted, startCamera binds the preview and analysis use cases on the main thread, while decoding
 * runs on a single background thread. Decoded text goes through postScanResult to ScanViewModel,
 * whose events ScanEventCollector turns into camera switches, paused analysis or closing the
 * screen.
 */
package com.fensaren.phone_scan.activity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.viewModels
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.BarUtils
import com.example.wechatqrcodenative.WeChatQRCode
import com.google.common.util.concurrent.ListenableFuture
import com.fensaren.phone_scan.databinding.ActivityScanBinding
import com.fensaren.phone_scan.view_model.ScanViewModel
import com.fensaren.project_common.cache.AppCache
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import logging.Logger
import qrcode.WeChatQRCodeFactory
import ui.ScanScreen
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@AndroidEntryPoint
@Route(path = "/phone_scan/scan")
class ScanActivity(
    @JvmField
    @Autowired(name = "scan_type")
    var scanType: String = ""
) : Hilt_ScanActivity() {

    companion object {
        private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

        init {
            // Loads the native decoder library when the class is first initialised, before
            // WeChatQRCodeFactory.init runs in onCreate.
            System.loadLibrary("wechatqrcodenative")
        }
    }

    private val binding by lazy { ActivityScanBinding.inflate(layoutInflater) }
    private lateinit var cameraExecutor: ExecutorService
    private lateinit var weChatQRCode: WeChatQRCode
    private val viewModel: ScanViewModel by viewModels()
    /**
     * ScanEventCollector writes this field on switch_camera and then calls startCamera to rebind
     * with the new lens.
     */
    var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    /**
     * This is reassigned on every startCamera call, and ScanEventCollector casts it back to
     * QrCodeAnalyzer to stop decoding.
     */
    lateinit var qrCodeAnalyzer: ImageAnalysis.Analyzer

    override fun initStatusBar() {
        BarUtils.setStatusBarColor(this@ScanActivity, Color.parseColor("#00000000"))
        BarUtils.setStatusBarLightMode(this@ScanActivity, false)
    }

    private fun hasCameraPermission() =
        REQUIRED_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(
                baseContext,
                it
            ) == PackageManager.PERMISSION_GRANTED
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // View
        setContentView(binding.root)
        binding.composeView.setContent {
            ScanScreen(scanType)
        }

        viewModel.loadState(scanType)

        // The single thread analyses frames one at a time, and onDestroy shuts it down.
        cameraExecutor = Executors.newSingleThreadExecutor()
        weChatQRCode = WeChatQRCodeFactory.init(this)
        lifecycleScope.launch {
            //是否开启前置摄像头
            if (scanType == "ghl_e_wallet_scan_pay" || scanType == "rm_e_wallet_scan_pay") {
                // Defaults to true, so the back camera is used until a switch_camera event saves
                // false.
                val backCamera = AppCache.getBool(
                    this@ScanActivity,
                    "ghl_scan_camera_direction_back",
                    true
                )
                cameraSelector =
                    if (backCamera) CameraSelector.DEFAULT_BACK_CAMERA else CameraSelector.DEFAULT_FRONT_CAMERA
            }
            // Request camera permissions
            if (hasCameraPermission()) {
                startCamera()
            } else {
                ActivityCompat.requestPermissions(
                    this@ScanActivity,
                    REQUIRED_PERMISSIONS,
                    10
                )
            }

            // collect suspends while lifecycleScope is active, so it must stay the last step in
            // this coroutine.
            viewModel.events.collect(ScanEventCollector(this@ScanActivity))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 10) {
            if (hasCameraPermission()) {
                startCamera()
            } else {
                Toast.makeText(
                    this,
                    "Permissions not granted by the user.",
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }
        }
    }

    fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor after the provider future completes, so get()
        // returns without blocking.
        cameraProviderFuture.addListener({
            fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
                val cameraProvider = cameraProviderFuture.get()
                // Preview
                val preview = Preview.Builder().build().also {
                    it.setSurfaceProvider(binding.previewView.surfaceProvider)
                }
                // KEEP_ONLY_LATEST drops frames that arrive while the decoder is busy instead of
                // queuing them.
                val imageAnalyzer =
                    ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build()

                qrCodeAnalyzer = QrCodeAnalyzer(applicationContext, weChatQRCode)
                { _, _, data, _ ->
                    if (data.isNotEmpty()) {
                        Log.d("CameraXBasic", "QRCode: $data")
                        // The callback runs on cameraExecutor, so the result is moved to the UI
                        // thread before it reaches the view model.
                        runOnUiThread { postScanResult(data) }
                    }
                }

                imageAnalyzer.setAnalyzer(cameraExecutor, qrCodeAnalyzer)
                // Because startCamera runs again on each camera switch, earlier use cases are
                // unbound first. A binding failure, such as no camera matching the selector, is
                // only logged.
                try {
                    // Unbind use cases before rebinding
                    cameraProvider.unbindAll()

                    // Bind use cases to camera
                    cameraProvider.bindToLifecycle(
                        this,
                        cameraSelector,
                        preview,
                        imageAnalyzer
                    )

                } catch (exc: Exception) {
                    Log.e("CameraXBasic", "Use case binding failed", exc)
                }
            }
            bindCameraUseCases(cameraProviderFuture)
        }, ContextCompat.getMainExecutor(this))
    }

    private fun postScanResult(data: List<String>) {
        // Only the last decoded string is used, and the list is non-empty because the callback
        // checks isNotEmpty.
        Logger.log("scan-result ===== %s", data.last())
        viewModel.setScanResult(data.last())
    }
}
