/*
 * Sends a tip amount for a bill transaction and shop through repo.checkoutApi.enterTips and turns
 * failures into a BaseModel instead of throwing, apart from coroutine cancellation. Errors are
 * logged under "apiError" in phases: 0 when no network is seen before the call, 1 for any thrown
 * error, and 2 when the server replies with a non-zero code. A 401 may invalidate the TokenManager
 * token, depending on its refresh state and on which token the failed request carried.
 */
package com.fensaren.data.checkout.repository

import app.log.LogUtils
import java.net.UnknownHostException
import app.log.TidInterceptor
import com.blankj.utilcode.util.NetworkUtils
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.TokenManager
import retrofit2.Response
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun orderTipsEnterWithTransaction(
	stackTrace: String,
	amount: Long,
	transactionId: String,
	shopId: String,
	repo: CheckoutRepository
): BaseModel<Any> {
	// The catch block always returns early, so model only ever holds the server's reply.
	val model = try {
		if (!NetworkUtils.isConnected()) {
			LogUtils.writeLog(
				"apiError",
				mapOf(
					"phase" to 0,
					"msg" to "Network disconnect",
					"stackTrace" to stackTrace
				),
				force = true
			)
			// Throwing here sends the offline case through the catch below, so it is also logged
			// as phase 1 and converted to a response.
			throw UnknownHostException("Network disconnect")
		}
		repo.checkoutApi.enterTips(
			body = mapOf(
				"amount" to amount,
				"bill_transaction_id" to transactionId,
				"shop_id" to shopId
			)
		)
	} catch (e: Throwable) {
		// Rethrown so that cancelling the coroutine still cancels the caller instead of becoming
		// an error response.
		if (e is CancellationException) throw e
		if (e is HttpException && e.code() == 401) {
			if (TokenManager.isRecentlyRefreshed()) {
				if (TokenManager.isRefreshRequested()) {
					//PIN登录过程中，不考虑401
					LogUtils.writeLog(
						"Exception",
						mapOf(
							"msg" to "PIN登录进行中收到旧请求的401，已忽略",
							"stackTrack" to stackTrace
						)
					)
				} else {
					// Token the failing request actually sent; null if the header is absent, which
					// matches the current token only when that is null too.
					val authHeader = e.response()?.raw()?.request?.header("Authorization")
						?.removePrefix("Bearer ")
					val currentToken = TokenManager.getCurrentToken()
					if (authHeader == currentToken) {
						//收到与当前使用一样的Token的401才作废token
						TokenManager.invalidateToken()
					} else {
						//使用了旧的Token
						LogUtils.writeLog(
							"Exception",
							mapOf(
								"msg" to "宽限期内收到旧请求的401，已忽略",
								"stackTrack" to stackTrace
							)
						)
					}
				}
			} else {
				//没有刚刷新过Token的401才作废token
				TokenManager.invalidateToken()
			}
		}
		// Only an HttpException carries a response, so for any other error both xTid and msg stay
		// null.
		val httpError = (e as? HttpException)?.response()
		val xTid: String? = httpError?.headers()?.get("x-tid")
		val msg: String? =
			httpError?.errorBody()?.source()?.use { source ->  // 使用 Buffer 读取原始流
				val buffer = Buffer()
				val maxLength = 8 * 1024L          // 8KB
				// A single read of at most min(8 KB, contentLength) bytes (8 KB when the length is
				// unknown), so a 20000-byte body logs up to 8192 bytes.
				source.read(buffer, (httpError.errorBody()?.contentLength() ?: 0L).let { if (it < 0) maxLength else minOf(maxLength, it) })
				buffer.readUtf8()                  // 读取缓冲区内容
			}

		val apiException = ApiException.from(e)
		val rsp = apiException.toResponse<Any>()
		LogUtils.writeLog(
			"apiError",
			mapOf(
				"phase" to 1,
				"exception" to e.javaClass.simpleName,
				"e.code" to if (e is HttpException) {
					e.code()
				} else {
					""
				},
				"code" to rsp.code,
				"msg" to rsp.msg,
				"httpMsg" to msg,
				"type" to apiException.type.name,
				"cause" to (e.cause?.javaClass?.simpleName ?: "null"),
				"xid" to (xTid ?: TidInterceptor.getLastTid()),
				"stackTrace" to stackTrace
			),
			force = true
		)
		return rsp
	}
	// A code of 0 counts as success; any other code is logged, but the model is still returned
	// unchanged.
	if (model.code != 0) {
		LogUtils.writeLog(
			"apiError",
			mapOf(
				"phase" to 2,
				"code" to model.code,
				"msg" to model.msg,
				"reason" to model.reason,
				"data" to model.data,
				"xid" to (model.xid ?: TidInterceptor.getLastTid()),
				"stackTrace" to stackTrace
			),
			force = true
		)
	}
	return model
}
