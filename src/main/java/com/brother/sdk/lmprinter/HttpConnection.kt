/*
 * Keeps an HttpService together with an optional delegate held through a WeakReference, so this
 * connection does not keep the delegate alive.
 */
package com.brother.sdk.lmprinter

import java.lang.ref.WeakReference

import http.HttpConnectionDelegate
import http.HttpService

internal class HttpConnection(httpService: HttpService, credential: ChannelCredential?) {
    val httpService: HttpService
    /**
     * Stays null until setDelegate is called.
     */
    var delegate: WeakReference<HttpConnectionDelegate>? = null

    init {
        this.httpService = httpService
    }

    fun setDelegate(delegate: HttpConnectionDelegate) {
        this.delegate = WeakReference(delegate)
    }

    enum class HttpStatusCode constructor(val code: Int) {
        Unauthorized(401),
        InternalServerError(500);
    }

    companion object {
    }
}
