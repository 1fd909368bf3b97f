/*
 * Returns absolute paths of the app's external and internal files directories; when the external
 * directory is unavailable, the result is an empty string.
 */
package app.printer4

import android.content.Context

object storage {

    fun getExternalFilesPath(context: Context): String {
        return context.getExternalFilesDir(null)?.absolutePath ?: ""
    }

    fun getInternalFilesPath(context: Context): String {
        return context.filesDir.absolutePath
    }


}
