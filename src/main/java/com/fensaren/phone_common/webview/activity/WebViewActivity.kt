/*
 * Hosts one WebView for the intent's url, with an optional top bar showing the page title. Page
 * calls go from JsBridge to handleMessage on the UI thread, then to
 * WebPageViewModel.handleReceivedEvent. Answers come back as JavaScript run on the WebView. A file
 * input stores the page's chooser callback and opens an option sheet; picking a file, taking a
 * photo, cancelling and being denied the camera all end in answerFileChooser, which answers once
 * and drops the callback.
 */
package com.fensaren.phone_common.webview.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import app.webview.showFileChooserOptionSheet
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_common.web_page.view_model.WebPageViewModel
import com.fensaren.phone_common.webview.js_interface.model.JsInterfaceDataModel
import com.fensaren.phone_common.webview.view_model.CommonWebViewViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import results.JsonResults

/**
 * A web page with the JS bridge: the page posts {method, params, callback} as JSON to
 * window.android.postMessage, and the answer is passed to the page's callback function.
 */
@Route(path = "/module_webview/webview")
@AndroidEntryPoint
class WebViewActivity : Hilt_WebViewActivity() {
    val viewModel by viewModels<CommonWebViewViewModel>()
    val webPageViewModel by viewModels<WebPageViewModel>()

    lateinit var webView: WebView
    /**
     * pageTitle and showFileChooser are Compose state, so setting them recomposes the content.
     * filePathCallback is the pending chooser answer, null when none waits.
     */
    val pageTitle = mutableStateOf("")
    val showFileChooser = mutableStateOf(false)
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * The launchers are property initialisers because the Activity Result API needs registration
     * before the activity starts. GetContent yields null on cancel, which is answered as "no
     * file".
     */
    val pickFile = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        answerFileChooser(uri)
    }
    /**
     * TakePicturePreview gives a thumbnail bitmap, or null on cancel. It is written as JPEG at
     * quality 90 to a timestamped cache file so the page receives a file URI.
     */
    val takePicture = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        answerFileChooser(bitmap?.let {
            val file = File(cacheDir, "webview_${System.currentTimeMillis()}.jpg")
            file.outputStream().use { out -> it.compress(Bitmap.CompressFormat.JPEG, 90, out) }
            Uri.fromFile(file)
        })
    }
    /**
     * The camera opens only if every requested permission was granted. Any denial answers the
     * chooser with null, so the page is not left waiting.
     */
    val requestCamera = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted.values.all { it }) openCamera() else answerFileChooser(null)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url") ?: ""
        val isShowTopBar = intent.getBooleanExtra("is_show_top_bar", false)
        webPageViewModel.initialize()
        webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // With a WebViewClient set, links load inside this WebView instead of going to a
            // browser.
            webViewClient = WebViewClient()
            webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, t: String?) {
                    pageTitle.value = t ?: ""
                }

                // A new request first answers any still-pending one with null before replacing it.
                // Returning true tells the WebView this activity will answer the request.
                override fun onShowFileChooser(view: WebView?, callback: ValueCallback<Array<Uri>>?, params: FileChooserParams?): Boolean {
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = callback
                    showFileChooser.value = true
                    return true
                }
            }
            // Exposed to the page as window.android; only its @JavascriptInterface methods are
            // callable.
            addJavascriptInterface(JsBridge(), "android")
        }
        setContent {
            Column(Modifier.fillMaxSize()) {
                if (isShowTopBar) AppTopBar(title = pageTitle.value, onBack = { onBackPressed() })
                // The factory returns the WebView built above, so the same instance is kept across
                // recompositions.
                AndroidView(factory = { webView }, modifier = Modifier.fillMaxSize())
            }
            if (showFileChooser.value) {
                showFileChooserOptionSheet(
                    cancelOnClick = { answerFileChooser(null) },
                    fileOnClick = { showFileChooser.value = false; pickFile.launch("*/*") },
                    cameraOnClick = {
                        showFileChooser.value = false
                        if (cameraPermissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) openCamera()
                        else requestCamera.launch(cameraPermissions)
                    },
                )
            }
        }
        webView.loadUrl(url)
    }

    /** A page opened from here (the scanner) hands its result back through a new intent. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only an intent carrying "content" is passed on, wrapped in a map under that same key.
        intent.getStringExtra("content")?.let { webPageViewModel.deliverResult(data = mapOf("content" to it)) }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back walks the page history first and leaves the activity only when no history is left.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    fun openCamera() {
        takePicture.launch(null)
    }

    fun answerFileChooser(uri: Uri?) {
        showFileChooser.value = false
        // A null uri answers with null (cancelled), and the callback is cleared so it is never
        // answered twice.
        filePathCallback?.onReceiveValue(uri?.let { arrayOf(it) })
        filePathCallback = null
    }

    /** Runs one bridge call and answers it through the page's callback. */
    fun handleMessage(message: JsInterfaceDataModel) {
        // The result is pasted into the script by its string form, e.g. callback "cb" and result
        // {"code":0} run cb({"code":0}). Posting puts the evaluation on the WebView's thread. An
        // empty callback name drops the answer.
        val callback: (Any?) -> Unit = { result ->
            if (message.callback.isNotEmpty()) {
                webView.post { webView.evaluateJavascript("${message.callback}($result)", null) }
            }
        }
        // false means no handler took the method, and the page gets a -1 result naming it.
        if (!webPageViewModel.handleReceivedEvent(this, message.method, message.params, callback)) {
            callback(JsonResults.buildResult(-1, "unsupported method: ${message.method}"))
        }
    }

    inner class JsBridge {
        @JavascriptInterface
        fun postMessage(json: String) {
            // @JavascriptInterface methods run off the main thread, hence runOnUiThread. Gson can
            // leave params and callback null despite their types, so they are replaced by an empty
            // map and "".
            val message = GsonUtils.fromJson(json, JsInterfaceDataModel::class.java)
            runOnUiThread { handleMessage(message.copy(params = message.params ?: emptyMap(), callback = message.callback ?: "")) }
        }
    }
}
