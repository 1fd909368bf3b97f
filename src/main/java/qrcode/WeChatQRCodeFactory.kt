package qrcode

import android.content.Context
import com.example.wechatqrcodenative.WeChatQRCode
import java.io.File

/**
 * Builds the WeChat QR-code detector from the CNN model files shipped in assets/wechat_qrcode, copied
 * to the files directory where the native code can open them. A model that isn't shipped is passed as
 * an empty path, and the detector then works without it.
 */
object WeChatQRCodeFactory {
    private val MODELS = listOf("detect.prototxt", "detect.caffemodel", "sr.prototxt", "sr.caffemodel")

    fun init(context: Context): WeChatQRCode {
        val paths = MODELS.map { copyModel(context, it) }
        return WeChatQRCode(paths[0], paths[1], paths[2], paths[3])
    }

    private fun copyModel(context: Context, name: String): String {
        val target = File(context.filesDir, "wechat_qrcode/$name")
        if (target.exists()) return target.absolutePath
        return try {
            context.assets.open("wechat_qrcode/$name").use { input ->
                target.parentFile?.mkdirs()
                target.outputStream().use { input.copyTo(it) }
            }
            target.absolutePath
        } catch (e: java.io.IOException) {
            ""
        }
    }
}
