/*
 * Appends query parameters to a URL. The query is rebuilt with Uri.Builder, and scheme, user info,
 * host, port, path and fragment are reassembled with java.net.URI.
 */
package com.fensaren.phone_common.ext

import android.net.Uri
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset

/** 向 URL 追加查询参数：URL 解析失败时返回原字符串 */
fun String.mergeQueryParams(
    params: Map<String, String>,
    isEncode: Boolean = false,
    charset: Charset = Charset.forName("UTF-8")
): String {
    val uri: Uri
    val uri2: URI
    try {
        // The input is URL-decoded first, so an encoded URL is parsed in plain form. Any decode or
        // parse failure returns the original string.
        val decodeUrlStr = URLDecoder.decode(this, charset.name()).trim()
        uri = Uri.parse(decodeUrlStr)
        uri2 = URI.create(decodeUrlStr)
    } catch (e: Exception) {
        return this
    }

    val uriBuilder = Uri.Builder()

    // 添加原有的查询参数
    uri.queryParameterNames.forEach {
        // Repeated values of an existing key are all kept, and new params are appended after them,
        // so a key already present appears twice instead of being replaced.
        uri.getQueryParameters(it).forEach { value -> uriBuilder.appendQueryParameter(it, value) }
    }

    // 添加新的查询参数
    params.forEach {
        uriBuilder.appendQueryParameter(it.key, it.value)
    }
    val newUri = uriBuilder.build()

    val newUrlStr = URI(
        uri2.scheme,
        uri2.userInfo,
        uri2.host,
        uri2.port,
        uri2.path,
        newUri.query,
        uri2.fragment
    ).toString()
    return if (isEncode) URLEncoder.encode(newUrlStr, charset.name()) else newUrlStr
}
