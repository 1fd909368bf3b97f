package com.fensaren.phone_scan

import android.Manifest
import android.app.Application
import androidx.camera.core.CameraInfo
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.test.core.app.ApplicationProvider
import com.fensaren.phone_scan.activity.ScanActivity
import harness.ShadowWeChatQRCode
import harness.SignedIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The scanner, opened with the camera allowed, starts CameraX with camera-camera2's configuration (the manifest's
 * MetadataHolderService names it); Robolectric's camera service lists no camera, so no camera is bound. ScanActivity's package
 * is instrumented so that its System.loadLibrary of the QR library is Robolectric's no-op.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWeChatQRCode::class], instrumentedPackages = ["com.example.wechatqrcodenative", "com.fensaren.phone_scan.activity"])
class ScanCameraTest {
    @Test
    fun theScannerStartsCameraXWithItsCamera2Configuration() {
        val app: Application = ApplicationProvider.getApplicationContext()
        SignedIn.login(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen = Robolectric.buildActivity(ScanActivity::class.java).setup()
        val provider = ProcessCameraProvider.getInstance(app)
        SignedIn.await { provider.isDone }
        assertEquals(listOf<CameraInfo>(), provider.get().availableCameraInfos)
        screen.pause().stop().destroy()
    }
}
