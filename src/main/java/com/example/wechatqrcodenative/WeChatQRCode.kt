/*
 * Wraps a native QR-code detector and decoder. The constructor passes four model paths to native
 * code and keeps the returned handle. decodeQRCodes hands the image and a temporary Mat to that
 * native object, then copies the points it gets back into the caller's list. finalize deletes the
 * native object.
 */
package com.example.wechatqrcodenative

import utils.MatUtil
import org.opencv.core.Mat

class WeChatQRCode(detector_prototxt_path: String, detector_caffe_model_path: String, super_resolution_prototxt_path: String, super_resolution_caffe_model_path: String) {
    val nativeHandle: Long
    external fun WeChatQRCode(detector_prototxt_path: String?, detector_caffe_model_path: String?, super_resolution_prototxt_path: String?, super_resolution_caffe_model_path: String?): Long
    external fun delete(nativeObj: Long)
    external fun detectAndDecode(nativeObj: Long, img_nativeObj: Long, points_mat_nativeObj: Long): List<String>

    fun decodeQRCodes(img: Mat, points: List<Mat>): List<String> {
        val points_mat = Mat()
        // The native call writes the found points into points_mat through its address, so the
        // points must be read before the release below.
        val retVal = detectAndDecode(nativeHandle, img.nativeObj, points_mat.nativeObjAddr)
        MatUtil.toPoints(points_mat, points)
        points_mat.release()
        return retVal
    }

    @Throws(Throwable::class)
    fun finalize() {
        // Frees the native object when the wrapper is garbage-collected, and nothing else here
        // frees it.
        delete(nativeHandle)
    }

    init {
        nativeHandle = WeChatQRCode(detector_prototxt_path, detector_caffe_model_path, super_resolution_prototxt_path, super_resolution_caffe_model_path)
    }
}
