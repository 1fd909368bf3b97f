/*
 * Object form of a suspend lambda; invoking it simply runs the lambda.
 */
package com.fensaren.data.delivery.common.net

class ApiCallWrapper(private val api: suspend () -> Any?) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        return api()
    }
}
