/*
 * Starts the system camera app for one photo and has it write to a fixed JPEG in the activity's
 * cache through a FileProvider URI. takePicture moves to the UI thread to launch. The result
 * returns with request code 2178 to the fragment if one was given, else to the activity, and
 * getPhotoUri or photoFile then locate the image.
 */
package app.camera

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

class CameraCapture constructor(
    val activity: Activity,
    val fragment: Fragment?,
    val useFrontCamera: Boolean
) {
    /**
     * Null until the first launch; every launch reuses one file name, so each photo replaces the
     * previous one.
     */
    private var photoUri: Uri? = null
    var photoFile: File? = null

    // 启动相机的方法
    private fun launchCamera() {
        // 1. 创建用于保存照片的临时文件
        photoFile = File("${activity.cacheDir}/take_picture_temp.jpg")
        // 2. 创建用于保存照片的临时文件的 Uri。使用 androidx.core.content.FileProvider
        photoUri = FileProvider.getUriForFile(
            activity,
            activity.packageName
                    + ".fileprovider",
            photoFile!!
        )

        // 3. 创建一个指向相机的 Intent
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)

        // These extras are plain strings rather than MediaStore constants, and the camera app may
        // ignore them.
        if (useFrontCamera) {
            // 尝试启动前置摄像头的相机
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1)  // 1 表示前置摄像头
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true)
        }
        // 2178 为拍照请求码
        if (fragment != null) {
            fragment!!.startActivityForResult(intent, 2178)
        } else {
            activity.startActivityForResult(intent, 2178)
        }
    }

    fun getPhotoUri(): Uri? {
        return photoUri
    }

    /**
     * 拍照
     */
    fun takePicture() {
        activity.runOnUiThread {
            launchCamera()
        }
    }
}
