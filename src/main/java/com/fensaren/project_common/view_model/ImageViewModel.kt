package com.fensaren.project_common.view_model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageViewModel: ViewModel() {
    /*
    Decodes the base64 payload after the first comma into a bitmap and passes it to ImageUtils as PNG.
     */
    fun saveBase64Image(base64Image: String) {
        viewModelScope.launch {
            // Decoding and saving run on the IO dispatcher, so the main thread is not blocked.
            withContext(Dispatchers.IO) {
                // The input must contain a comma, as in a data URI; without one, index 1 throws.
                // Only text after the first comma is decoded.
                val imageBytes = Base64.decode(base64Image.split(",")[1], Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.PNG)
            }
        }
    }
}
