/*
 * Wraps each string as a Uri via toUri without validating it, so it never returns null.
 */
package app.mapper

import android.net.Uri
import androidx.core.net.toUri
import shopSetting.Options

/** Convert [String]s to [Uri]s. */
internal class StringToUriMapper : Mapper<String, Uri> {

    override fun map(data: String, options: Options) = data.toUri()
}
