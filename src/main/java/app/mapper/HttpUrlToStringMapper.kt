/*
 * Turns an OkHttp HttpUrl into its string form and never returns null.
 */
package app.mapper

import okhttp3.HttpUrl
import shopSetting.Options

/** Convert [HttpUrl]s to [Strings]. */
internal class HttpUrlToStringMapper : Mapper<HttpUrl, String> {

    override fun map(data: HttpUrl, options: Options) = data.toString()
}
