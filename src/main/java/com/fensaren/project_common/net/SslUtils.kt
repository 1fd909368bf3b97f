/*
 * Supplies the TLS pieces a client configures together: one shared trust manager, a socket factory
 * whose context uses that same manager object, and a hostname verifier.
 */
package com.fensaren.project_common.net

import android.annotation.SuppressLint
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS settings of dev builds (HttpClients): the dev hosts' certificates are accepted as they are.
 */
object SslUtils {
    @SuppressLint("CustomX509TrustManager", "TrustAllX509TrustManager")
    private val trustManager = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }

    fun getX509TrustManager(): X509TrustManager = trustManager

    /**
     * Builds a fresh TLS SSLContext on each call; the null key-manager and random arguments select
     * the platform defaults.
     */
    fun getSSLSocketFactory(): SSLSocketFactory =
        SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }.socketFactory

    fun getHostnameVerifier(): HostnameVerifier = HostnameVerifier { _, _ -> true }
}
