/*
 * Turns a resource id into an android.resource URI under the app's own package name. It returns
 * null when the id names no resource known to the app's resources.
 */
package app.mapper

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.core.net.toUri
import shopSetting.Options

/**
 * Map an [Int] resource id to an [Uri].
 */
internal class ResourceIdToUriMapper : Mapper<Int, Uri> {

    override fun map(data: Int, options: Options): Uri? {
        return mapResourceId(data, options)
    }

    fun isValidResId(@DrawableRes resId: Int, context: Context): Boolean {
        return try {
            // getResourceEntryName throws NotFoundException for an id with no resource, 0
            // included. That exception becomes false, so the mapper returns null rather than
            // crashing.
            context.resources.getResourceEntryName(resId) != null
        } catch (e: Resources.NotFoundException) {
            false
        }
    }

    private fun mapResourceId(@DrawableRes resId: Int, options: Options): Uri? {
        if (!isValidResId(resId, options.context)) return null
        return "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${options.context.packageName}/$resId".toUri()
    }
}
