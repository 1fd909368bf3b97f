/*
 * Gathers the details of one HTTP call for logging: URL, method, body, times, status code, result
 * and headers, with platform set to Pad by default. The two setters copy OkHttp headers into
 * insertion-ordered maps, and toString joins every field into one multi-line text.
 */
package com.soldania.module_log

import java.io.Serializable
import okhttp3.Headers

class NetLogModel : Serializable {
    var platform = "Pad"
    var url = ""
    var requestTime = ""
    var responseTime = ""
    var tookMS: Long = 0
    var xid = ""
    var reqMethod = ""
    var reqBody = ""
    var httpReqHeader: MutableMap<String, String> = LinkedHashMap()
    var httpResHeader: MutableMap<String, String> = LinkedHashMap()
    var code = 0
    var httpResult = ""
    var serverResponseTime : Long = 0

    override fun toString(): String {
        return "url: $url \n reqMethod: $reqMethod \n reqBody: $reqBody \n requestTime: $requestTime \n responseTime: $responseTime \n totalTime: $tookMS \n serverResponseTime: $serverResponseTime \n xid: $xid \n httpReqHeader: $httpReqHeader \n httpResHeader: $httpResHeader \n code: $code \n platform: $platform \n httpResult: $httpResult"
    }

    fun setHttpReqHeader(headers: Headers) {
        // If a header name repeats, only its last value stays, because each later entry overwrites
        // the same map key.
        for (i in 0 until headers.size) {
            httpReqHeader[headers.name(i)] = headers.value(i)
        }
    }

    fun setHttpResHeader(headers: Headers) {
        for (i in 0 until headers.size) {
            httpResHeader[headers.name(i)] = headers.value(i)
        }
    }
}
