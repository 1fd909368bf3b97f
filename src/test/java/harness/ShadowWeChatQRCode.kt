package harness

import com.example.wechatqrcodenative.WeChatQRCode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import utils.WeChatQRCodeDecoder
import java.util.concurrent.atomic.AtomicLong

/**
 * WeChatQRCode's external functions live in the native library "wechatqrcodenative", which a JVM run has
 * not got: this routes them to its stand-in decoder (utils.WeChatQRCodeDecoder, zxing over the Mat
 * stand-in). Use with
 * @Config(shadows = [ShadowWeChatQRCode::class], instrumentedPackages = ["com.example.wechatqrcodenative"]).
 */
@Implements(value = WeChatQRCode::class, isInAndroidSdk = false)
class ShadowWeChatQRCode {
    companion object {
        private val nextHandle = AtomicLong(1)
    }

    @Implementation
    fun WeChatQRCode(
        detector_prototxt_path: String?,
        detector_caffe_model_path: String?,
        super_resolution_prototxt_path: String?,
        super_resolution_caffe_model_path: String?
    ): Long = nextHandle.getAndIncrement()

    @Implementation
    fun delete(nativeObj: Long) {
    }

    @Implementation
    fun detectAndDecode(nativeObj: Long, img_nativeObj: Long, points_mat_nativeObj: Long): List<String> =
        WeChatQRCodeDecoder.detectAndDecode(img_nativeObj, points_mat_nativeObj)
}
