/*
 * Sends a device login request through UserAuthApi and returns a BaseModel unless the coroutine is
 * cancelled. A missing connection or any thrown error becomes an error model from
 * LoginRepository.apiErrorModel. A non-zero server code is logged but returned unchanged.
 */
package com.fensaren.data.login.repository

import user.api.UserAuthApi
import java.net.UnknownHostException
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.data.user.model.DeviceUserInfo
import com.fensaren.project_common.model.BaseModel
import retrofit2.Response
import app.log.LogUtils
import app.log.TidInterceptor
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

private suspend fun deviceLoginCall(
    errorMessage: String,
    api: UserAuthApi,
    params: MutableMap<String, Any?>
): BaseModel<DeviceUserInfo> = try {
    if (!NetworkUtils.isConnected()) {
        LogUtils.writeLog(
            "apiError",
            mutableMapOf(
                "phase" to 0,
                "msg" to "Network disconnect",
                "stackTrace" to errorMessage,
            ),
            force = true
        )
        // Thrown inside the try so the catch below turns it into an error model, which means the
        // disconnect is logged twice: as phase 0 here and as phase 1 there.
        throw UnknownHostException("Network disconnect")
    }
    val result = api.deviceLogin(params)
    if (result.code != 0) {
        LogUtils.writeLog(
            "apiError",
            mutableMapOf<String, Any?>(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to (result.xid ?: TidInterceptor.getLastTid()),
                "stackTrace" to errorMessage
            ),
            force = true
        )
    }
    result
} catch (e: Throwable) {
    if (e is CancellationException) throw e
    LoginRepository.apiErrorModel(e, errorMessage)
}
