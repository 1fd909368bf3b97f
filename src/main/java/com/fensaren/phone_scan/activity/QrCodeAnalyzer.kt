package com.fensaren.phone_scan.activity

import android.content.Context
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.example.wechatqrcodenative.WeChatQRCode
import org.opencv.core.Mat

/**
 * Decodes the QR codes of each camera frame from its luminance (Y) plane and hands the frame size,
 * the texts and their corner points to onResult. After stop, frames are closed undecoded.
 */
class QrCodeAnalyzer(
    context: Context,
    private val weChatQRCode: WeChatQRCode,
    private val onResult: (width: Int, height: Int, data: List<String>, points: List<Mat>) -> Unit
) : ImageAnalysis.Analyzer {
    @Volatile
    private var stopped = false

    fun stop() {
        stopped = true
    }

    override fun analyze(image: ImageProxy) {
        image.use {
            if (stopped) return
            val width = image.width
            val height = image.height
            val plane = image.planes[0]
            val buffer = plane.buffer
            val gray = ByteArray(width * height)
            for (row in 0 until height) {
                for (col in 0 until width) {
                    gray[row * width + col] = buffer.get(row * plane.rowStride + col * plane.pixelStride)
                }
            }
            val mat = Mat(height, width, gray)
            val points = ArrayList<Mat>()
            val data = weChatQRCode.decodeQRCodes(mat, points)
            mat.release()
            onResult(width, height, data, points)
        }
    }
}
