package com.fensaren.project_common.net

/**
 * Kind of failure carried by [ApiException].
 */
enum class ApiError {
    TokenInvalid,
    HttpError,
    JsonParseError,
    TimeOut,
    Unknown
}
