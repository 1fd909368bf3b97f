/*
 * Builds a frame whose Y plane holds a zxing-drawn QR code, feeds it to QrCodeAnalyzer, and checks
 * what the analyzer's callback receives: frame size, decoded texts and corner points. The same
 * analyzer is then given a blank frame. After stop(), it gets a frame that must be closed without
 * reaching the callback. CameraFrame implements just the ImageProxy members the analyzer reads,
 * over the row-padded buffer that qrFrame produces.
 */
package com.fensaren.phone_scan

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.test.core.app.ApplicationProvider
import com.fensaren.phone_scan.activity.QrCodeAnalyzer
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import harness.ShadowWeChatQRCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.core.Mat
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import qrcode.WeChatQRCodeFactory
import java.nio.ByteBuffer

/**
 * Scanning a QR code: a camera frame (a plain stand-in for the device's ImageProxy, holding a QR code drawn
 * with zxing) goes through the app's QrCodeAnalyzer and the WeChatQRCode that WeChatQRCodeFactory builds,
 * whose native calls reach the stand-in decoder through ShadowWeChatQRCode.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowWeChatQRCode::class], instrumentedPackages = ["com.example.wechatqrcodenative"])
class ScanQrCodeTest {
    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun analyzerDecodesTheCodeInACameraFrame() {
        val found = mutableListOf<List<String>>()
        var corners: List<Mat> = emptyList()
        // Each callback appends one list to found and replaces corners, so found.size counts
        // decode passes, not codes.
        val analyzer = QrCodeAnalyzer(context, WeChatQRCodeFactory.init(context)) { width, height, data, points ->
            assertEquals(640, width)
            assertEquals(480, height)
            found += data
            corners = points
        }
        // rowStride 672 pads each 640-pixel row with 32 extra bytes, so the analyzer has to honour
        // the stride rather than read the buffer as a tight 640 x 480 image.
        val frame = CameraFrame(qrFrame("ghl-pay:6201234567890", 640, 480, rowStride = 672))
        analyzer.analyze(frame)
        assertEquals(listOf(listOf("ghl-pay:6201234567890")), found)
        assertEquals(1, corners.size)
        // One Mat for the one code found; the test expects 8 values of point data for its corners.
        assertEquals(8, corners[0].pointData().size)
        assertTrue(frame.closed)

        // A frame without a code decodes to nothing.
        analyzer.analyze(CameraFrame(ByteArray(640 * 480) { -1 }, 640, 480, 640))
        assertEquals(listOf<String>(), found.last())

        // Once stopped, frames are closed without being decoded.
        analyzer.stop()
        val later = CameraFrame(qrFrame("ignored", 640, 480, rowStride = 640))
        analyzer.analyze(later)
        // Still 2 entries: the stopped analyzer made no callback for the third frame, yet closed
        // it.
        assertEquals(2, found.size)
        assertTrue(later.closed)
    }

    /** The luminance plane of a width x height frame, rows padded to rowStride, a QR code in its middle. */
    private fun qrFrame(text: String, width: Int, height: Int, rowStride: Int): Triple<ByteArray, Pair<Int, Int>, Int> {
        // A 300 x 300 matrix fits in 640 x 480 with room to spare, so left = (640 - 300) / 2 = 170
        // and top = (480 - 300) / 2 = 90, both non-negative.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val y = ByteArray(rowStride * height) { -1 }
        val left = (width - matrix.width) / 2
        val top = (height - matrix.height) / 2
        for (row in 0 until matrix.height) for (col in 0 until matrix.width) {
            // A set module becomes luminance 0 at (top + row) * rowStride + left + col.
            // Multiplying by rowStride skips the padding bytes, which stay -1.
            if (matrix[col, row]) y[(top + row) * rowStride + left + col] = 0
        }
        return Triple(y, width to height, rowStride)
    }

    private class CameraFrame(
        private val y: ByteArray,
        private val w: Int,
        private val h: Int,
        private val stride: Int
    ) : ImageProxy {
        constructor(frame: Triple<ByteArray, Pair<Int, Int>, Int>) :
            this(frame.first, frame.second.first, frame.second.second, frame.third)

        var closed = false
        /**
         * Starts as the whole frame; setCropRect(null) resets it to the whole frame instead of
         * storing null.
         */
        private var crop = Rect(0, 0, w, h)

        override fun close() {
            closed = true
        }

        override fun getCropRect(): Rect = crop
        override fun setCropRect(rect: Rect?) {
            crop = rect ?: Rect(0, 0, w, h)
        }

        override fun getFormat(): Int = ImageFormat.YUV_420_888
        override fun getHeight(): Int = h
        override fun getWidth(): Int = w
        /**
         * Only one plane is given, with pixel stride 1, although the format reports YUV_420_888.
         * ByteBuffer.wrap runs on every getBuffer call, so each read starts at position 0 of the
         * same array.
         */
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
            override fun getRowStride(): Int = stride
            override fun getPixelStride(): Int = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(y)
        })

        /**
         * Throws rather than returning a value; the test depends on the analyzer never asking for
         * it.
         */
        override fun getImageInfo(): ImageInfo = throw UnsupportedOperationException("not used by the analyzer")
        override fun getImage(): Image? = null
    }
}
