/*
 * Runs suspend calls for a platform-aware caller: safeRequest wraps the outcome in a Result, and
 * request also passes any ApiException failure to handleError, then returns null.
 */
package com.fensaren.data.delivery.common.net

import app.delivery.token.DeliveryTokenStore
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.net.ApiError
import com.fensaren.project_common.net.ApiException
import kotlin.coroutines.cancellation.CancellationException

fun PlatformProvider.handleError(error: ApiException) {
    if (error.type == ApiError.TokenInvalid) {
        DeliveryTokenStore.invalidate(platform())
    }
}

suspend fun <T> PlatformProvider.safeRequest(call: suspend () -> T): Result<T> {
    try {
        // With no connection the call never runs, and the failure is an HttpError with code -1.
        if (NetworkUtils.isConnected()) {
            return Result.success(call())
        } else {
            return Result.failure(ApiException(ApiError.HttpError, -1, "net work error: no network", null))
        }
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates instead of becoming a failed Result.
        throw e
    } catch (e: Exception) {
        e.printStackTrace()
        return Result.failure(ApiException.from(e));
    }
}

suspend fun <T> PlatformProvider.request(call: suspend () -> T): T? =
    safeRequest(call).onFailure { if (it is ApiException) handleError(it) }.getOrNull()
