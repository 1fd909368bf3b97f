/*
 * Turns HTTP, network, SSL and JSON failures into one ApiException that carries an ApiError
 * category, a numeric code and a readable message, and keeps the original as its cause. Callers
 * pass any Throwable to from(), then can call toResponse() to get a BaseModel, so failures take
 * the same response shape as successful calls.
 */
package com.fensaren.project_common.net

import com.google.gson.JsonParseException
import com.fensaren.project_common.model.BaseModel
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * code is 401 for an HTTP 401 and -1 for every other mapped case.
 */
class ApiException(
    val type: ApiError,
    val code: Int,
    override val message: String?,
    override val cause: Throwable?
) : RuntimeException(message, cause) {

    /**
     * Builds a BaseModel with only code and msg set, for any payload type T.
     */
    fun <T> toResponse(): BaseModel<T> {
        return BaseModel(code = code, msg = message)
    }

    override fun toString(): String {
        return "ApiException(type=$type, code=$code, message='$message', cause=$cause)"
    }

    companion object {
        // Maps a raw failure to a typed ApiException; 401 responses mean the token is invalid
        fun from(e: Throwable?): ApiException {
            // A null e matches no type check and falls to the else branch, which gives the message
            // "unknown error: null".
            return when (e) {
                is HttpException -> if (e.code() == 401) {
                    ApiException(
                        ApiError.TokenInvalid,
                        401,
                        "token invalid: ${e.message()}",
                        e
                    )
                } else {
                    // Other HTTP statuses appear only in the message: a 500 gives "net work error:
                    // 500 ..." while code stays -1.
                    ApiException(
                        ApiError.HttpError,
                        -1,
                        "net work error: ${e.code()} ${e.message()}",
                        e
                    )
                }
                is JsonParseException -> ApiException(
                    ApiError.JsonParseError,
                    -1,
                    "json parse error: ${e.message}",
                    e
                )
                is UnknownHostException -> ApiException(
                    ApiError.HttpError,
                    -1,
                    "unknown host error: ${e.message}",
                    e
                )
                is ConnectException -> ApiException(
                    ApiError.TimeOut,
                    -1,
                    "connect error: ${e.message}",
                    e
                )
                is SSLException -> ApiException(
                    ApiError.HttpError,
                    -1,
                    "SSL error: ${e.message}",
                    e
                )
                is SocketTimeoutException ->
                    ApiException(
                        ApiError.TimeOut,
                        -1,
                        "socket timeout error: ${e.message}",
                        e
                    )
                else -> ApiException(
                    ApiError.Unknown,
                    -1,
                    "unknown error: ${e?.message}",
                    e
                )
            }
        }
    }
}
