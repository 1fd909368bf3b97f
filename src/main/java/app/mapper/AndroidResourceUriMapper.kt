/*
 * Rewrites android.resource URIs of the package/type/entry form into the package/resId form,
 * looking the entry up in that package's resources. Any other URI maps to null, including one
 * already in the resId form, since it has a single path segment.
 */
package app.mapper

import android.content.ContentResolver
import android.net.Uri
import androidx.core.net.toUri
import shopSetting.Options

/**
 * Map `android.resource://` [Uri]s to their underlying resource id.
 *
 * There are two types of valid android resource uris:
 * 1. `android.resource://[package]/[type]/[entry]`.
 * 2. `android.resource://[package]/[resId]`.
 */
internal class AndroidResourceUriMapper : Mapper<Uri, Uri> {

    override fun map(data: Uri, options: Options): Uri? {
        if (!data.isAndroidResourceUri) return null

        val packageName = data.authority.orEmpty()
        val resources = options.context.packageManager.getResourcesForApplication(packageName)
        val type = data.pathSegments[0]
        // getIdentifier returns 0 when no entry matches, so an unknown name throws
        // IllegalStateException instead of mapping to null.
        val resId = resources.getIdentifier(data.pathSegments[1], type, packageName)
        if (resId == 0) error("Invalid android.resource URI: $data")

        return "${ContentResolver.SCHEME_ANDROID_RESOURCE}://$packageName/$resId".toUri()
    }

    val Uri.isAndroidResourceUri: Boolean
        get() = scheme == ContentResolver.SCHEME_ANDROID_RESOURCE
            && !authority.isNullOrBlank() && pathSegments.size == 2
}
