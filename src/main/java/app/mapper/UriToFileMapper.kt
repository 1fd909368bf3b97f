package app.mapper

import android.content.ContentResolver
import android.net.Uri
import shopSetting.Options
import util.isExcludedUri
import util.requiredPart
import java.io.File

/**
 * Convert [Uri]s with the scheme `file` to [File]s.
 */
internal class UriToFileMapper : Mapper<Uri, File> {

    override fun map(data: Uri, options: Options): File? {
        if (!data.isLocalFile) return null
        // isLocalFile only passes paths starting with '/', so path is non-null here.
        // A scheme-less input is a literal path, so keep every character of it.
        return File(if (data.scheme == null) data.toString() else data.path!!)
    }

    val Uri.isLocalFile: Boolean
        get() {
            if(this.isExcludedUri()) return false
            // A null scheme is accepted, so bare absolute paths map too.
            if (scheme != null && scheme != ContentResolver.SCHEME_FILE) return false
            val path = path.orEmpty()
            return path.startsWith('/') && requiredPart() != null
        }
}
